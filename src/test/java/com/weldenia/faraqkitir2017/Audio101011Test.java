/*
 * JUnit runs PlaylistScreenTest's inherited tests here, with number() answering "11".
 */
package com.weldenia.faraqkitir2017;

public class Audio101011Test extends PlaylistScreenTest {
    @Override
    String number() {
        return "11";
    }
}
