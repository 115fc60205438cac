package com.weldenia.faraqkitir2017;

/**
 * A final class whose instance is created only through ConstructorTokenHolderTwo.
 */
public final class ConstructorTokenTwo {
    private ConstructorTokenTwo() {
    }

    /**
     * Package-level route to the private constructor; the byte argument is ignored.
     */
    ConstructorTokenTwo(final byte unused) {
        this();
    }
}
