package com.zenrozo.cytd.merrilymerrily.activity;

import android.support.v7.app.AppCompatActivity;

/**
 * Placeholder until the player screen is written.
 */
public class PlayActivity extends AppCompatActivity {
}
