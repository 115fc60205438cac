/*
 * JUnit runs PlaylistScreenTest's inherited tests here, with number() answering "05".
 */
package com.weldenia.faraqkitir2017;

public class Audio101005Test extends PlaylistScreenTest {
    @Override
    String number() {
        return "05";
    }
}
