/*
 * Expects charge_at_pH to be zero within 0.01 at the value pi returns, positive one unit below it
 * and negative above, and exactly 0 for KKR and DDE.
 */
package miderex;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

class ipTest {
    @Test
    void isoelectricPointIsWhereChargeIsZero() {
        ip IP = new ip();
        String protein = "MKTVREAVLLDGGHIWQDELKK";
        double pi = IP.pi(protein);
        assertEquals(0, IP.charge_at_pH(protein, pi), 0.01);
        assertTrue(IP.charge_at_pH(protein, pi - 1) > 0 && IP.charge_at_pH(protein, pi + 1) < 0);
        assertTrue(IP.pi("KKRRKK") > 10 && IP.pi("DDEEDD") < 4);
        assertEquals(0, IP.pi("KKR"));
        assertEquals(0, IP.charge_at_pH("DDE", 7));
    }
}
