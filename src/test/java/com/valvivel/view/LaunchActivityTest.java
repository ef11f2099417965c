package com.valvivel.view;

import android.content.Intent;

import com.valvivel.AppTestBase;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class LaunchActivityTest extends AppTestBase {

    /** J1: with no stored ads the splash hands over to the main screen, and the launch screen finishes. */
    @Test
    public void launchWithoutAdsOpensMain() {
        LaunchActivity launch = start(LaunchActivity.class, null);
        Intent next = nextStarted(launch);
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(launch.isFinishing());
    }
}
