/*
 * Has one method, so a lambda or small class can supply it.
 */
package com.weldenia.faraqkitir2017;

/**
 * Lets a caller take over a share choice; true means it was handled.
 */
interface ChoicePolicy {
    boolean handleChoice();
}
