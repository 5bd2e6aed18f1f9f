// Stand-in for Material Components' TextInputLayout, which can't be had here.
package com.google.android.material.textfield

import android.view.View

/**
 * Holds a View here; Material's is itself a View built from a Context.
 */
class TextInputLayout(val d: View)
