/*
 * JUnit runs PlaylistScreenTest's inherited tests here, with number() answering "10".
 */
package com.weldenia.faraqkitir2017;

public class Audio101010Test extends PlaylistScreenTest {
    @Override
    String number() {
        return "10";
    }
}
