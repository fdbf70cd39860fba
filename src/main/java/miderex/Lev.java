package miderex;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

public class Lev {
    // последнее выравнивание: три строки одной длины, '-' - разрыв
    public String dna_out = "";
    public String palki = "";
    public String zond_out = "";
    public double percent = 0;
    public String str_percent = "";

    private static final int WORD = 8;
    private static final int NEG = Integer.MIN_VALUE / 2;
    // кодоны по порядку A, C, G, T в каждой позиции
    private static final String CODONS = "KNKNTTTTRSRSIIMIQHQHPPPPRRRRLLLLEDEDAAAAGGGGVVVV*Y*YSSSS*CWCLFLF";

    private HashMap<String, List<Integer>> hash = new HashMap<>();
    private int zondBegin = 0; // начало выравнивания в zond

    public static String mTNR(String txt){
	txt = txt.replaceAll("\r","");
	txt = txt.replaceAll("\n","");
	txt = txt.replaceAll("\t","");
	txt = txt.replaceAll("\u0000","");
	return txt;    
    }

    public String mDna(String s) {
        return s.toUpperCase().replaceAll("[^A-Z*]", "");
    }

    public String mDNA2(String s) {
        return s.toUpperCase().replaceAll("[^A-Z]", "");
    }

    public String CompPal(String dna) {
        StringBuilder rez = new StringBuilder(dna.length());
        for (int i = dna.length() - 1; i >= 0; i--) {
            char c = dna.charAt(i);
            int k = "ATCG".indexOf(c);
            rez.append(k < 0 ? c : "TAGC".charAt(k));
        }
        return rez.toString();
    }

    public String translation(String dna) {
        StringBuilder protein = new StringBuilder();
        for (int i = 0; i + 3 <= dna.length(); i += 3) {
            int code = 0;
            for (int k = 0; k < 3 && code >= 0; k++) {
                int base = "ACGT".indexOf(dna.charAt(i + k));
                code = base < 0 ? -1 : code * 4 + base;
            }
            protein.append(code < 0 ? 'X' : CODONS.charAt(code));
        }
        return protein.toString();
    }

    public void HASH_dna_2(String dna) {
        hash = new HashMap<>();
        for (int i = 0; i + WORD <= dna.length(); i++) {
            hash.computeIfAbsent(dna.substring(i, i + WORD), k -> new ArrayList<>()).add(i);
        }
    }

    public String PreFindHASH_2(String dna, String zond, int minWords, int margin) {
        int[] forward = bestWindow(zond, margin);
        int[] reverse = bestWindow(CompPal(zond), margin);
        boolean isReverse = reverse[0] > forward[0];
        int[] w = isReverse ? reverse : forward;
        if (w[0] < minWords) return "";
        String part = dna.substring(Math.max(0, w[1] - margin), Math.min(dna.length(), w[2] + zond.length() + margin));
        return isReverse ? CompPal(part) : part;
    }

    // {число слов, первая диагональ, последняя диагональ} лучшего окна
    private int[] bestWindow(String zond, int margin) {
        List<Integer> diags = new ArrayList<>();
        for (int j = 0; j + WORD <= zond.length(); j++) {
            List<Integer> found = hash.get(zond.substring(j, j + WORD));
            if (found != null) for (int p : found) diags.add(p - j);
        }
        Collections.sort(diags);
        int[] best = {0, 0, 0};
        for (int s = 0, e = 0; s < diags.size(); s++) {
            while (e < diags.size() && diags.get(e) - diags.get(s) <= margin) e++;
            if (e - s > best[0]) best = new int[]{e - s, diags.get(s), diags.get(e - 1)};
        }
        return best;
    }

    public String BeginEndCompar(String dna, String zond, int len, boolean strict) {
        int l = Math.min(len, zond.length());
        int begin = bestPlace(dna, zond.substring(0, l));
        int end = bestPlace(dna, zond.substring(zond.length() - l));
        if (end > -1) end += l;
        if (end <= begin) end = -1;
        if (strict && (begin < 0 || end < 0)) return "";
        return dna.substring(Math.max(begin, 0), end < 0 ? dna.length() : end);
    }

    // место part в dna с наибольшим числом совпадений; -1, если совпадает меньше половины
    private int bestPlace(String dna, String part) {
        int best = -1, bestCount = -1;
        for (int p = 0; p + part.length() <= dna.length(); p++) {
            int count = 0;
            for (int k = 0; k < part.length(); k++) if (dna.charAt(p + k) == part.charAt(k)) count++;
            if (count > bestCount) { bestCount = count; best = p; }
        }
        return 2 * bestCount < part.length() ? -1 : best;
    }

    public void SWA_cut_zond(String dna, String zond, int match, int mismatch, int gapOpen, int gapExtend, double minCover) {
        SWA_cut_zond(dna, zond, match, mismatch, gapOpen, gapExtend, minCover, false);
    }

    public void SWA_cut_zond(String dna, String zond, int match, int mismatch, int gapOpen, int gapExtend, double minCover, boolean bothStrands) {
        int score = align(dna, zond, match, mismatch, gapOpen, gapExtend);
        if (bothStrands) {
            String[] forward = {dna_out, palki, zond_out};
            int begin = zondBegin;
            if (align(CompPal(dna), zond, match, mismatch, gapOpen, gapExtend) <= score) {
                dna_out = forward[0]; palki = forward[1]; zond_out = forward[2]; zondBegin = begin;
            }
        }
        if (zond_out.replace("-", "").length() < minCover * zond.length()) {
            dna_out = ""; palki = ""; zond_out = "";
        }
        percent = (palki.length() - palki.replace("|", "").length()) * 100.0 / zond.length();
        str_percent = String.format("%.1f", percent);
    }

    public void SWA_direct_protein(String a, String b, int match, int mismatch, int gapOpen, int gapExtend, double minCover) {
        SWA_cut_zond(a, b, match, mismatch, gapOpen, gapExtend, minCover, false);
    }

    public void Lev(String dna, String zond) {
        SWA_cut_zond(dna, zond, 1, 1, 1, 1, 0.5, false);
    }

    /**
     * Smith-Waterman с аффинными разрывами (Gotoh): разрыв из L букв стоит gapOpen + (L-1)*gapExtend.
     * Заполняет dna_out, palki, zond_out и zondBegin, возвращает счёт.
     * В way: биты 0-1 - откуда H (0 - начало, 1 - диагональ, 2 - разрыв в a, 3 - разрыв в b),
     * бит 2 - разрыв в a продолжен, бит 3 - разрыв в b продолжен.
     */
    private int align(String a, String b, int match, int mismatch, int gapOpen, int gapExtend) {
        int n = a.length(), m = b.length();
        byte[][] way = new byte[n + 1][m + 1];
        int[] prev = new int[m + 1], cur = new int[m + 1], up = new int[m + 1];
        Arrays.fill(up, NEG);
        int best = 0, bi = 0, bj = 0;
        for (int i = 1; i <= n; i++) {
            int left = NEG;
            for (int j = 1; j <= m; j++) {
                int w = 0;
                if (left - gapExtend > cur[j - 1] - gapOpen) { left -= gapExtend; w |= 4; } else left = cur[j - 1] - gapOpen;
                if (up[j] - gapExtend > prev[j] - gapOpen) { up[j] -= gapExtend; w |= 8; } else up[j] = prev[j] - gapOpen;
                int h = prev[j - 1] + (a.charAt(i - 1) == b.charAt(j - 1) ? match : -mismatch);
                if (h > 0) w |= 1; else h = 0;
                if (left > h) { h = left; w = w & ~3 | 2; }
                if (up[j] > h) { h = up[j]; w = w & ~3 | 3; }
                cur[j] = h;
                way[i][j] = (byte) w;
                if (h > best) { best = h; bi = i; bj = j; }
            }
            int[] t = prev; prev = cur; cur = t;
        }
        StringBuilder s1 = new StringBuilder(), s2 = new StringBuilder(), s3 = new StringBuilder();
        int i = bi, j = bj, state = way[i][j] & 3;
        while (state != 0) {
            int w = way[i][j];
            char x = state == 2 ? '-' : a.charAt(i - 1);
            char y = state == 3 ? '-' : b.charAt(j - 1);
            s1.append(x); s2.append(x == y ? '|' : ' '); s3.append(y);
            if (state != 3) j--;
            if (state != 2) i--;
            if (state == 2 && (w & 4) != 0) state = 2;
            else if (state == 3 && (w & 8) != 0) state = 3;
            else state = way[i][j] & 3;
        }
        dna_out = s1.reverse().toString();
        palki = s2.reverse().toString();
        zond_out = s3.reverse().toString();
        zondBegin = j;
        return best;
    }

    public String annotateSNP(String seq, String ref, String prefix, boolean bothStrands) {
        SWA_cut_zond(seq, ref, 10, 0, 15, 2, 0.5, bothStrands);
        return annotate(prefix);
    }

    public String annotateSNPProtein(String seq, String ref, String prefix) {
        SWA_direct_protein(seq, ref, 10, 0, 12, 1, 0.5);
        return annotate(prefix);
    }

    // различия последнего выравнивания: буква ref, её позиция в ref (с 1), буква seq
    private String annotate(String prefix) {
        StringBuilder rez = new StringBuilder();
        int pos = zondBegin;
        for (int k = 0; k < zond_out.length(); k++) {
            char r = zond_out.charAt(k), s = dna_out.charAt(k);
            if (r != '-') pos++;
            if (r == s) continue;
            if (rez.length() > 0) rez.append(", ");
            rez.append(prefix).append(r).append(pos).append(s);
        }
        return rez.toString();
    }
}
