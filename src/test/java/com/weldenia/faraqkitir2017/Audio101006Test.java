/*
 * JUnit runs PlaylistScreenTest's inherited tests here, with number() answering "06".
 */
package com.weldenia.faraqkitir2017;

public class Audio101006Test extends PlaylistScreenTest {
    @Override
    String number() {
        return "06";
    }
}
