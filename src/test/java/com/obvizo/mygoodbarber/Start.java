package com.obvizo.mygoodbarber;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the program under Robolectric, its host here: opens the launcher against the running
 * back-office stub server and prints what the screen shows. Run by the README, not by the tests.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    @Test
    public void start() {
        System.out.println(AppDriver.describe(AppDriver.launch()));
    }
}
