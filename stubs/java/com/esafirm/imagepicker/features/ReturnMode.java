// Stand-in for esafirm image picker's ReturnMode: when the picker returns. The stand-in always returns the
// system picker's choice at once, which is GALLERY_ONLY's behaviour.
package com.esafirm.imagepicker.features;

public enum ReturnMode {
    GALLERY_ONLY
}
