/*
 * JUnit runs PlaylistScreenTest's inherited tests here, with number() answering "02".
 */
package com.weldenia.faraqkitir2017;

public class Audio101002Test extends PlaylistScreenTest {
    @Override
    String number() {
        return "02";
    }
}
