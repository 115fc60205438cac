package com.weldenia.faraqkitir2017;

/**
 * Holds the shared instance of ConstructorTokenTwo.
 */
final class ConstructorTokenHolderTwo {
    /**
     * Created once when this holder is first initialised, then shared by every user.
     */
    public static final ConstructorTokenTwo constructorToken = new ConstructorTokenTwo((byte) 0);
}
