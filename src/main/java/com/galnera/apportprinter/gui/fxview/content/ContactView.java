/*
 * Declares an abstract View subtype that adds no members of its own.
 */
package com.galnera.apportprinter.gui.fxview.content;

import com.galnera.apportprinter.gui.fxview.View;

public abstract class ContactView extends View {
}
