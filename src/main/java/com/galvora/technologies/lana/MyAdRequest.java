package com.galvora.technologies.lana;

import android.support.v7.app.AppCompatActivity;

/**
 * The signed-in user's ad options, a screen of the rest of the program that Dating opens.
 */
public class MyAdRequest extends AppCompatActivity {
}
