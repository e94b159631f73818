package com.dorritro.module.battery;

import static org.junit.Assert.assertEquals;

import com.dorritro.module.battery.module.batterytest.BatteryViewModel;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BatteryTest {
    /** GB ratings (Ah) go to the board as CCA: ×8 below 90 Ah, then by bands up to 1100. */
    @Test
    public void gbRatingBecomesCca() {
        BatteryViewModel vm = new BatteryViewModel();
        assertEquals(480f, vm.toCcaValue(60f), 0f);
        assertEquals(660f, vm.toCcaValue(95f), 0f);
        assertEquals(700f, vm.toCcaValue(110f), 0f);
        assertEquals(1050f, vm.toCcaValue(199f), 0f);
        assertEquals(1100f, vm.toCcaValue(200f), 0f);
    }
}
