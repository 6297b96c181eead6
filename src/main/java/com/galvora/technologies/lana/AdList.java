package com.galvora.technologies.lana;

import android.support.v7.app.AppCompatActivity;

/**
 * The list of ads, a screen of the rest of the program that Dating opens.
 */
public class AdList extends AppCompatActivity {
}
