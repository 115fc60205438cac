package com.weldenia.faraqkitir2017;

/**
 * Holds the shared instance of ConstructorTokenOne.
 */
final class ConstructorTokenHolderOne {
    /**
     * Created once when this holder is first initialised, then shared by every user.
     */
    public static final ConstructorTokenOne constructorToken = new ConstructorTokenOne((byte) 0);
}
