/*
 * JUnit runs PlaylistScreenTest's inherited tests here, with number() answering "12".
 */
package com.weldenia.faraqkitir2017;

public class Audio101012Test extends PlaylistScreenTest {
    @Override
    String number() {
        return "12";
    }
}
