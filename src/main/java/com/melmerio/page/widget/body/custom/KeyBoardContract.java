/*
 * Declares nothing; KeyBoardCCB implements it as a bare marker type.
 */
package com.melmerio.page.widget.body.custom;

public interface KeyBoardContract {

}
