/*
 * Drives ExtractorForm as a user would: each test writes MideRex.ini in the working directory
 * pointing at a FASTA in a fresh temp folder, then builds the form on the Swing thread. It sets
 * the form's private fields and clicks its buttons through reflection, then reads the result files
 * written to that folder. Every expected sequence comes from one Random(7), drawn in static
 * declaration order, so adding or moving a draw changes them all.
 */
package miderex;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.Frame;
import java.awt.Window;
import java.io.File;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;
import java.util.Random;
import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Drives the window as a user does: fields, ticks and clicks, then reads the files it writes. */
class ExtractorFormTest {
    static final Lev LEV = new Lev();
    static final Random RND = new Random(7);
    static final String Q = random(120);
    /**
     * Differs from Q at indices 30 and 80 (ref positions 31 and 81), so 118 of its 120 letters
     * match Q.
     */
    static final String A = mutate(mutate(Q, 30), 80);
    static final String B = mutate(Q, 50);
    static final String L1 = random(200), R1 = random(200), L2 = random(200), R2 = random(200);
    static final String L3 = random(200), M3 = random(150), R3 = random(200);
    /**
     * Keeps Q's first 60 letters and shifts every even index from 60 to 118, so 30 letters differ
     * and 90 of 120 match, 75 percent.
     */
    static String BELOW = Q.substring(0, 60);
    static {
        for (int i = 60; i < 120; i++) BELOW += i % 2 == 0 ? mutate(Q, i).charAt(i) : Q.charAt(i);
    }

    @TempDir Path dir;
    ExtractorForm form;

    static String random(int n) {
        return random(RND, n);
    }

    /**
     * Takes its own Random so LevTest can draw from another seed without touching RND.
     */
    static String random(Random rnd, int n) {
        StringBuilder s = new StringBuilder();
        for (int i = 0; i < n; i++) s.append("ACGT".charAt(rnd.nextInt(4)));
        return s.toString();
    }

    /**
     * Replaces the letter at i with the next one in ACGT, wrapping T to A, so G becomes T; a
     * letter outside ACGT gives indexOf -1, and (-1+1)%4 turns it into A.
     */
    static String mutate(String s, int i) {
        return s.substring(0, i) + "ACGT".charAt(("ACGT".indexOf(s.charAt(i)) + 1) % 4) + s.substring(i + 1);
    }

    /**
     * The \G lookbehind splits after every 60 characters, so 520 letters become eight 60-letter
     * lines and one of 40, each ended by eol, the last one included.
     */
    static String lines(String seq, String eol) {
        return String.join(eol, seq.split("(?<=\\G.{60})")) + eol;
    }

    /** Records: a copy, a reverse copy (lower case, CRLF), an empty header, a copy on each strand, one below 80 %. */
    Path fasta() throws Exception {
        String text = ">r1 forward\n" + lines(L1 + A + R1, "\n")
                + ">r2 reverse\r\n" + lines((L2 + LEV.CompPal(Q) + R2).toLowerCase(), "\r\n")
                + ">empty\n"
                + ">r3 two\n" + lines(L3 + Q + M3 + LEV.CompPal(B) + R3, "\n")
                + ">r4 below\n" + lines(random(200) + BELOW + random(200), "\n");
        return Files.writeString(dir.resolve("genes.fasta"), text);
    }

    /**
     * The form takes its FASTA path and folder from MideRex.ini, so the file is rewritten before
     * each form is built; invokeAndWait makes sure form is set before open returns.
     */
    void open(Path fasta) throws Exception {
        Properties p = new Properties();
        p.setProperty("fasta-file", fasta.toString());
        p.setProperty("fasta-dir", fasta.getParent().toString());
        try (OutputStream os = Files.newOutputStream(Path.of("MideRex.ini"))) {
            p.store(os, null);
        }
        SwingUtilities.invokeAndWait(() -> form = new ExtractorForm());
    }

    @AfterEach
    void close() throws Exception {
        if (form != null) SwingUtilities.invokeAndWait(form::dispose);
    }

    /**
     * Finds the component by its private field name, so renaming it in ExtractorForm fails here
     * with NoSuchFieldException.
     */
    Object field(String name) throws Exception {
        java.lang.reflect.Field f = ExtractorForm.class.getDeclaredField(name);
        f.setAccessible(true);
        return f.get(form);
    }

    JTextComponent text(String name) throws Exception {
        return (JTextComponent) field(name);
    }

    /**
     * invokeAndWait returns only after the click's listeners have run; run reads result.fasta
     * right after btnStart and depends on this.
     */
    void click(String name) throws Exception {
        AbstractButton b = (AbstractButton) field(name);
        SwingUtilities.invokeAndWait(b::doClick);
    }

    /** Types the query and options, clicks Start with "Отладка" ticked, returns the result files' lines. */
    List<String> run(String query, String flanc, String... ticks) throws Exception {
        text("txtSEQ").setText(query);
        text("txtFlanc").setText(flanc);
        for (String t : ticks) click(t);
        click("chkDebugger");
        click("btnStart");
        return read("result.fasta");
    }

    List<String> read(String name) throws Exception {
        return Files.readAllLines(dir.resolve(name));
    }

    /**
     * r2's reverse copy is expected as upper-case Q in query orientation, r3 gives both its
     * copies, and neither the empty record nor r4 at 75 percent appears.
     */
    static final List<String> FOUND = List.of(">r1 forward", A, ">r2 reverse", Q, ">r3 two", Q, ">r3 two", B);

    @Test
    void startShowsWindowAndCreatesIni() throws Exception {
        Files.deleteIfExists(Path.of("MideRex.ini"));
        ExtractorForm.main(new String[0]);
        SwingUtilities.invokeAndWait(() -> { });
        Frame window = Arrays.stream(Frame.getFrames())
                .filter(f -> f.isVisible() && f.getTitle().equals("Fragment Extractor")).findFirst().orElseThrow();
        window.dispose();
        assertTrue(Files.exists(Path.of("MideRex.ini")));

        // x.fa does not exist, yet the field shows the path stored in the ini.
        open(dir.resolve("x.fa"));
        assertEquals(dir.resolve("x.fa").toString(), text("tFASTA").getText());
    }

    @Test
    void chooseFillsFieldAndSavesDirs() throws Exception {
        Path fasta = Files.writeString(dir.resolve("y.fasta.gz"), "");
        open(dir.resolve("x.fa"));
        JFileChooser[] chooser = new JFileChooser[1];
        File[] startDir = new File[1];
        // jButton3 opens a modal dialog and click blocks until it closes, so this thread polls the
        // Swing thread for the showing dialog, takes its first component as the chooser, and
        // approves the file, which lets click return.
        Thread user = new Thread(() -> {
            while (chooser[0] == null) try {
                SwingUtilities.invokeAndWait(() -> {
                    for (Window w : Window.getWindows())
                        if (w instanceof JDialog && w.isShowing()) {
                            chooser[0] = (JFileChooser) ((JDialog) w).getContentPane().getComponent(0);
                            startDir[0] = chooser[0].getCurrentDirectory();
                            chooser[0].setSelectedFile(fasta.toFile());
                            chooser[0].approveSelection();
                        }
                });
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        });
        user.start();
        click("jButton3");
        // The chooser opens in fasta-dir from the ini, and the choice is then saved back under
        // both keys.
        assertEquals(dir.toFile(), startDir[0]);
        assertTrue(chooser[0].getFileFilter().accept(fasta.toFile()));
        assertEquals(fasta.toString(), text("tFASTA").getText());
        Properties saved = new Properties();
        saved.load(Files.newInputStream(Path.of("MideRex.ini")));
        assertEquals(fasta.toString(), saved.getProperty("fasta-file"));
        assertEquals(dir.toString(), saved.getProperty("fasta-dir"));
    }

    @Test
    void clearEmptiesSequenceAndMessages() throws Exception {
        open(dir.resolve("x.fa"));
        text("txtSEQ").setText("ACGT");
        click("btnClear");
        assertEquals("", text("txtSEQ").getText());
        assertEquals("", text("Display").getText());
    }

    @Test
    void compPalReplacesCleanedSequence() throws Exception {
        open(dir.resolve("x.fa"));
        // Cleaning drops the space, the digit and the line break, giving AACGTTN; the reverse
        // complement keeps N and gives NAACGTT.
        text("txtSEQ").setText("aacg 1\r\nTTN");
        click("btnCompPal");
        assertEquals("NAACGTT", text("txtSEQ").getText());
    }

    @Test
    void lastPutsBackSavedQuery() throws Exception {
        open(fasta());
        // The query is expected back in upper case without its line break, read by a newly built
        // form.
        run("acg\n" + Q, "0");
        SwingUtilities.invokeAndWait(form::dispose);
        open(fasta());
        click("btnLastSEQ");
        assertEquals("ACG" + Q, text("txtSEQ").getText());
    }

    /** Clicks Start with "Отладка" unticked and waits for the message, a minute at most. */
    void startInBackground(String message) throws Exception {
        text("Display").setText("");
        click("btnStart");
        long until = System.currentTimeMillis() + 60000;
        while (!text("Display").getText().contains(message) && System.currentTimeMillis() < until) Thread.sleep(50);
        SwingUtilities.invokeAndWait(() -> { });
    }

    @Test
    void startFindsEveryCopyInBackground() throws Exception {
        open(fasta());
        text("txtSEQ").setText(Q.toLowerCase());
        startInBackground("Итоговый файл");
        assertTrue(text("Display").getText().contains("Найдено 4 из 4"), text("Display").getText());
        assertEquals(FOUND, read("result.fasta"));
        List<String> tsv = read("result.tsv");
        assertEquals("Name\tpercent\tDNA Len\tDNA seq", tsv.get(0));
        // The r1 row has its name without '>', 118 of 120 letters matching formatted with %.1f, a
        // length of 120, and A.
        assertEquals(List.of("r1 forward", String.format("%.1f", 118 * 100.0 / 120), "120", A), List.of(tsv.get(1).split("\t")));
        // Q is found in r2 and in r3, so it leads with count 2; A and B follow, giving three
        // header and sequence pairs, six lines.
        assertEquals(List.of(">1_count_2", Q), read("result_alleles.fasta").subList(0, 2));
        assertEquals(6, read("result_alleles.fasta").size());

        text("tFASTA").setText(dir.resolve("missing.fasta").toString());
        startInBackground("Ошибка");
        assertTrue(((AbstractButton) field("btnStart")).isEnabled());
        assertTrue(text("Display").getText().contains("Ошибка: java.io.FileNotFoundException"), text("Display").getText());
    }

    @Test
    void directSearchGivesSameFiles() throws Exception {
        open(fasta());
        assertEquals(FOUND, run(Q, "0", "chkDirect"));
        assertEquals(5, read("result.tsv").size());

        // run left chkDebugger ticked; this click unticks it so Start runs in the background, here
        // with the percent threshold at 0.
        click("chkDebugger");
        text("txtPercent").setText("0");
        startInBackground("Итоговый файл");
        assertTrue(text("Display").getText().contains("Готово!"), text("Display").getText());
    }

    @Test
    void translationWritesProteinsAndAnnotations() throws Exception {
        open(fasta());
        // The 120-letter copy translates to 40 amino acids, the length expected in row[5].
        run(Q, "0", "chkTranslate");
        String protein = LEV.translation(A), ref = LEV.translation(Q);
        assertEquals(List.of(">r1 forward", protein), read("result_protein.fasta").subList(0, 2));
        String sav = "";
        for (int i = 0; i < ref.length(); i++)
            if (ref.charAt(i) != protein.charAt(i)) sav += (sav.isEmpty() ? "" : ", ") + ref.charAt(i) + (i + 1) + protein.charAt(i);
        // Limit -1 keeps trailing empty columns, so the indexes line up with the 12 header
        // columns.
        String[] row = read("result.tsv").get(1).split("\t", -1);
        assertEquals(12, read("result.tsv").get(0).split("\t").length);
        assertEquals(List.of("40", protein, String.format("%.1f", new ip().pi(protein)),
                Q.charAt(30) + "31" + A.charAt(30) + ", " + Q.charAt(80) + "81" + A.charAt(80), sav),
                List.of(row[5], row[6], row[7], row[10], row[11]));
    }

    @Test
    void flancWritesFragmentsWithFlancs() throws Exception {
        open(fasta());
        // For reverse-strand copies, the flanks are reverse-complemented and swap sides; r2 starts
        // with the complement of R2's first ten letters.
        run(Q, "10");
        List<String> flanc = List.of(L1.substring(190) + A + R1.substring(0, 10),
                LEV.CompPal(R2.substring(0, 10)) + Q + LEV.CompPal(L2.substring(190)),
                L3.substring(190) + Q + M3.substring(0, 10),
                LEV.CompPal(R3.substring(0, 10)) + B + LEV.CompPal(M3.substring(140)));
        List<String> written = read("result_flanc.fasta");
        assertEquals(flanc, List.of(written.get(1), written.get(3), written.get(5), written.get(7)));
        List<String> header = List.of(read("result.tsv").get(0).split("\t")), row = List.of(read("result.tsv").get(1).split("\t"));
        assertEquals(List.of("FragmentWithFlanc", "LeftFlancRegion", "RightFlancRegion"), header.subList(4, 7));
        assertEquals(List.of(flanc.get(0), L1.substring(190), R1.substring(0, 10)), row.subList(4, 7));
        List<String> alleles = read("result_alleles.fasta");
        // The flanks make the two Q copies differ, so every allele has count 1 and the order is
        // compared after sorting.
        assertEquals(">1_count_1", alleles.get(0));
        assertEquals(flanc.stream().sorted().toList(), List.of(alleles.get(1), alleles.get(3), alleles.get(5), alleles.get(7)).stream().sorted().toList());
    }

    @Test
    void translatedRowsStandUnderTheirHeader() throws Exception {
        open(Files.writeString(dir.resolve("one.fasta"), ">s\n" + L1 + Q + R1 + "\n"));
        // Each row must have as many fields as the header, and its flanked fragment must contain
        // the DNA in column 3.
        for (String query : new String[] {Q.substring(0, 66), Q.substring(0, 60)}) {
            run(query, "5", "chkTranslate");
            List<String> tsv = read("result.tsv");
            List<String> header = List.of(tsv.get(0).split("\t"));
            String[] row = tsv.get(1).split("\t", -1);
            assertEquals(header.size(), row.length, query);
            assertTrue(row[header.indexOf("FragmentWithFlanc")].contains(row[3]), query);
            // Unticks both boxes so that the next run ticks them again.
            click("chkTranslate");
            click("chkDebugger");
        }
    }
}
