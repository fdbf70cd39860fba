/*
 * Tests Lev's cleaning, reverse complement, word search, end trimming, alignment and annotation;
 * zond is the same 100 letters in every test, because each test instance reseeds Random(3).
 */
package miderex;

import static org.junit.jupiter.api.Assertions.*;

import java.util.Random;
import org.junit.jupiter.api.Test;

class LevTest {
    final Lev lev = new Lev();
    final Random rnd = new Random(3);
    final String zond = ExtractorFormTest.random(rnd, 100);

    @Test
    void cleaningComplementAndTranslation() {
        assertEquals("ACN*GT", lev.mDna(" ac-n*\tg1t\r\n"));
        assertEquals("ACNGT", lev.mDNA2(" ac-n*\tg1t\r\n"));
        assertEquals("A*NCGTT", lev.CompPal("AACGN*T"));
        assertEquals("MK*XF", lev.translation("ATGAAATAGNNNTTTGC"));
    }

    @Test
    void preFindReturnsBestWindowInZondOrientation() {
        String dna = lev.CompPal(zond) + ExtractorFormTest.random(rnd, 500) + zond.substring(0, 40);
        lev.HASH_dna_2(dna);
        // All words of CompPal(zond) fall on diagonal 0, while zond's first 40 letters give only
        // 33 words, so reverse wins and the first 100 + 300 letters return reverse-complemented.
        assertEquals(lev.CompPal(dna.substring(0, 100 + 300)), lev.PreFindHASH_2(dna, zond, 40, 300));
        // Both strands give 33 words here; the tie keeps forward, which falls below minWords 40.
        assertEquals("", lev.PreFindHASH_2(dna, zond.substring(0, 40), 40, 300));
        // The forward hit at 600 takes 300 letters before it and ends at the end of the 640-letter
        // dna.
        assertEquals(dna.substring(dna.length() - 340), lev.PreFindHASH_2(dna, zond.substring(0, 40), 30, 300));
    }

    @Test
    void beginEndComparTrimsToZond() {
        String left = ExtractorFormTest.random(rnd, 80), right = ExtractorFormTest.random(rnd, 80);
        assertEquals(zond, lev.BeginEndCompar(left + zond + right, zond, 40, true));
        String swapped = zond.substring(60) + zond.substring(0, 60);
        // Once swapped, the end part is found at 0 and the begin part at 40, so end 40 is not past
        // begin.
        assertEquals("", lev.BeginEndCompar(swapped, zond, 40, true));
        assertEquals(zond.substring(0, 60), lev.BeginEndCompar(swapped, zond, 40, false));
        assertEquals(left, lev.BeginEndCompar(left, zond, 40, false));
    }

    @Test
    void smithWatermanRules() {
        // a gap of 2 costs 15 + 6 = 21, less than the two matches after it
        lev.SWA_cut_zond("TT" + zond.substring(0, 30) + "CC" + "GA" + "TT", zond.substring(0, 30) + "GA", 12, 100, 15, 6, 0.5);
        assertEquals(zond.substring(0, 30) + "CCGA", lev.dna_out);
        assertEquals(100.0, lev.percent);

        // mismatches cost nothing, yet the alignment starts and ends on a letter of dna
        String dna = "*".repeat(20) + zond.substring(5, 60) + "*".repeat(20);
        lev.SWA_cut_zond(dna, zond, 10, 0, 15, 2, 0.5, true);
        assertTrue(dna.contains(lev.mDNA2(lev.dna_out)), lev.dna_out);
        assertEquals(55.0, lev.percent);

        // Only 49 of zond's 100 letters are covered, below minCover 0.5, so the alignment is
        // cleared.
        lev.SWA_cut_zond(lev.CompPal(zond.substring(0, 49)), zond, 10, 0, 15, 2, 0.5, true);
        assertEquals("", lev.dna_out);
        assertEquals(0.0, lev.percent);
        lev.SWA_cut_zond(lev.CompPal(zond), zond, 10, 0, 15, 2, 0.5, true);
        assertEquals(zond, lev.dna_out);
        lev.SWA_cut_zond(lev.CompPal(zond), zond, 10, 0, 15, 2, 0.5);
        assertNotEquals(zond, lev.dna_out);

        lev.Lev("GATTACA", "GATACA");
        assertEquals("GA-TACA", lev.zond_out);
        assertEquals(100.0, lev.percent);
    }

    @Test
    void annotationsListDifferencesByRefPosition() {
        String seq = zond.substring(10, 40) + "TT" + zond.substring(40, 59) + zond.substring(60, 90);
        seq = seq.substring(0, 5) + (seq.charAt(5) == 'A' ? 'C' : 'A') + seq.substring(6);
        // TT is inserted after ref position 40 and listed once per letter at 40, ref letter 60 is
        // deleted and shown as '-', and seq index 5 sits at ref position 16.
        assertEquals("p" + zond.charAt(15) + "16" + seq.charAt(5) + ", p-40T, p-40T, p" + zond.charAt(59) + "60-",
                lev.annotateSNP(lev.CompPal(seq), zond, "p", true));
        assertEquals("", lev.annotateSNP(zond, zond, "", false));
        assertEquals("K2S", lev.annotateSNPProtein("MSTVRE*VLLAGGHIWQDELKK", "MKTVRE*VLLAGGHIWQDELKK", ""));
    }
}
