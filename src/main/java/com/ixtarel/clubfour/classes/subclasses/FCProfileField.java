package com.ixtarel.clubfour.classes.subclasses;

/**
 * Profile field locations.
 * Use to identify which profile field has been clicked.
 */
public class FCProfileField {
    /**
     * Distinct values from 0 to 8. Compare against them to tell which profile field was clicked.
     */
    public static final int sex = 0x00000000;
    public static final int lookingFor = 0x00000001;
    public static final int interests = 0x00000002;
    public static final int age = 0x00000003;
    public static final int country = 0x00000004;
    public static final int city = 0x00000005;
    public static final int status = 0x00000006;
    public static final int sexualOrientation = 0x00000007;
    public static final int playLevel = 0x00000008;
}
