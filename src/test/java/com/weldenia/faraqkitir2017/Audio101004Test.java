/*
 * JUnit runs PlaylistScreenTest's inherited tests here, with number() answering "04".
 */
package com.weldenia.faraqkitir2017;

public class Audio101004Test extends PlaylistScreenTest {
    @Override
    String number() {
        return "04";
    }
}
