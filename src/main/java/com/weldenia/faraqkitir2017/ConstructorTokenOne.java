package com.weldenia.faraqkitir2017;

/**
 * A final class whose instance is created only through ConstructorTokenHolderOne.
 */
public final class ConstructorTokenOne {
    private ConstructorTokenOne() {
    }

    /**
     * Package-level route to the private constructor; the byte argument is ignored.
     */
    ConstructorTokenOne(final byte unused) {
        this();
    }
}
