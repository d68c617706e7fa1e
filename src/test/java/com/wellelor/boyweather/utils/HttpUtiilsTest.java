/*
 * Checks that analysisCityID returns the digits of the last id= that comes before an if, and
 * returns null when no if follows or when the input is null.
 */
package com.wellelor.boyweather.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

public class HttpUtiilsTest {

    @Test
    public void analysisCityIDTakesTheLastIdBeforeIf() {
        assertEquals("101010100", HttpUtiils.analysisCityID("var id=101010100;if(a){}"));
        assertEquals("101020100", HttpUtiils.analysisCityID("id=101010100;if(a) id=101020100;if(b)"));
        assertNull(HttpUtiils.analysisCityID("id=101010100;"));
        assertNull(HttpUtiils.analysisCityID(null));
    }
}
