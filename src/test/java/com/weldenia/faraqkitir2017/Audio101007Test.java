/*
 * JUnit runs PlaylistScreenTest's inherited tests here, with number() answering "07".
 */
package com.weldenia.faraqkitir2017;

public class Audio101007Test extends PlaylistScreenTest {
    @Override
    String number() {
        return "07";
    }
}
