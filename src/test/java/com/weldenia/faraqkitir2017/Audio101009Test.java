/*
 * JUnit runs PlaylistScreenTest's inherited tests here, with number() answering "09".
 */
package com.weldenia.faraqkitir2017;

public class Audio101009Test extends PlaylistScreenTest {
    @Override
    String number() {
        return "09";
    }
}
