/*
 * JUnit runs PlaylistScreenTest's inherited tests here, with number() answering "08".
 */
package com.weldenia.faraqkitir2017;

public class Audio101008Test extends PlaylistScreenTest {
    @Override
    String number() {
        return "08";
    }
}
