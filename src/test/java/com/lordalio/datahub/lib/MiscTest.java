/*
 * Checks Misc.cloneObject on a class whose fields are typed as Object, an interface, Character and
 * an enum: every value comes back equal, and the list comes back as a different instance with the
 * same elements.
 */
package com.lordalio.datahub.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class MiscTest {

    /**
     * Each field's declared type is one case: Object holding a Double, the List interface, a boxed
     * char and an enum.
     */
    public static class Shipment {
        public Object weight;
        public List<String> codes;
        public Character grade;
        public TimeUnit unit;
    }

    @Test
    public void cloneKeepsFieldsDeclaredAsObjectOrInterfaceAndEnumsAndCharacters() {
        Shipment shipment = new Shipment();
        shipment.weight = 12.5;
        shipment.codes = new ArrayList<>(List.of("JFK", "MIA"));
        shipment.grade = 'A';
        shipment.unit = TimeUnit.HOURS;

        Shipment copy = (Shipment) Misc.cloneObject(shipment);
        assertEquals(12.5, copy.weight);
        assertEquals(List.of("JFK", "MIA"), copy.codes);
        // assertNotSame shows that the list was copied and not shared between the two objects.
        assertNotSame(shipment.codes, copy.codes);
        assertEquals(Character.valueOf('A'), copy.grade);
        assertEquals(TimeUnit.HOURS, copy.unit);
    }
}
