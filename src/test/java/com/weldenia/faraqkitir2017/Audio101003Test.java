/*
 * JUnit runs PlaylistScreenTest's inherited tests here, with number() answering "03".
 */
package com.weldenia.faraqkitir2017;

public class Audio101003Test extends PlaylistScreenTest {
    @Override
    String number() {
        return "03";
    }
}
