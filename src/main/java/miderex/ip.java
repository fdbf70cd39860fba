/*
 * Computes a peptide's net charge at a given pH and its isoelectric point from a one-letter
 * sequence. Each public method first calls init, which counts residues and picks terminal pK
 * values into instance fields; the private charge_at_pH then reads those fields, and the
 * three-argument pi bisects pH on that charge. Sequences shorter than four characters return 0
 * without calling init.
 */
package miderex;

import java.util.HashMap;
import java.util.Map;

public class ip {
    Map<String, Integer> aa_content;
    String[] charged_aas = {"K", "R", "H", "D", "E", "C", "Y"};
    Map<String, Double> pos_pKs; 
    Map<String, Double> neg_pKs;
    Map<String, Double> pKcterminal;
    Map<String, Double> pKnterminal;
    /**
     * Counts as doubles plus one Nterm and one Cterm, covering every key of pos_pKs and neg_pKs,
     * so the lookups in charge_at_pH always find a value.
     */
    Map<String, Double> charged_aas_content;
        
    private void init(String sequence){
        aa_content = new HashMap<>();
        aa_content.put("A", 0);
        aa_content.put("C", 0);
        aa_content.put("D", 0);
        aa_content.put("E", 0);
        aa_content.put("F", 0);
        aa_content.put("G", 0);
        aa_content.put("H", 0);
        aa_content.put("I", 0);
        aa_content.put("K", 0);
        aa_content.put("L", 0);
        aa_content.put("M", 0);
        aa_content.put("N", 0);
        aa_content.put("P", 0);
        aa_content.put("Q", 0);
        aa_content.put("R", 0);
        aa_content.put("S", 0);
        aa_content.put("T", 0);
        aa_content.put("V", 0);
        aa_content.put("W", 0);
        aa_content.put("Y", 0);
        pos_pKs = new HashMap<>();
        pos_pKs.put("Nterm", 7.5);
        pos_pKs.put("K", 10.0);
        pos_pKs.put("R", 12.0);
        pos_pKs.put("H", 5.98);
        neg_pKs = new HashMap<>();
        neg_pKs.put("Cterm", 3.55);
        neg_pKs.put("D", 4.05);	
        neg_pKs.put("E", 4.45);
        neg_pKs.put("C", 9.0);
        neg_pKs.put("Y", 10.0);
        pKcterminal = new HashMap<>();
        pKcterminal.put("D", 4.55);
        pKcterminal.put("E", 4.75);
        pKnterminal = new HashMap<>();
        pKnterminal.put("A", 7.59);
        pKnterminal.put("M", 7.0);
        pKnterminal.put("S", 6.93);
        pKnterminal.put("P", 8.36);
        pKnterminal.put("T", 6.82);
        pKnterminal.put("V", 7.44);
        pKnterminal.put("E", 7.7);
        // Upper-casing lets lower-case input match the upper-case keys.
        sequence = sequence.toUpperCase();
        for(Map.Entry<String, Integer> pair: aa_content.entrySet()){
            // Counts a letter by the length lost when removing it, e.g. "KAKR" without "K" drops
            // from 4 to 2, giving 2; letters outside the twenty keys are ignored.
            int count = sequence.length() - sequence.replace(pair.getKey(), "").length();
            aa_content.put(pair.getKey(), count);
            }
        charged_aas_content = new HashMap<>();
        for(String ak: charged_aas){
            charged_aas_content.put(ak, (double)aa_content.get(ak));
            }
        charged_aas_content.put("Nterm", 1.0);
        charged_aas_content.put("Cterm", 1.0);
        String nterm = sequence.substring(0,1);
        String cterm = sequence.substring(sequence.length()-1);
        // The first residue replaces the default N-terminal pK of 7.5 when listed, e.g. a leading
        // P gives 8.36.
        if(pKnterminal.keySet().contains(nterm)){
            pos_pKs.put("Nterm", pKnterminal.get(nterm));
            }

        if(pKcterminal.keySet().contains(cterm)){
            neg_pKs.put("Cterm", pKcterminal.get(cterm));
            }
        
    }
    
    public double charge_at_pH(String seq, double pH){
        // The length check also keeps substring in init from failing on an empty sequence.
        if(seq.length() < 4){
            return 0;
            }
        // init must run first, since the private overload reads only the fields it fills.
        this.init(seq);
        return this.charge_at_pH(pH);
        }
    
    private double charge_at_pH(double pH){
        double itog = -1;
        double positive_charge = 0.0;
        double partial_charge;
        for(Map.Entry<String, Double> pair: pos_pKs.entrySet()){
            String aa = pair.getKey();
            double pK = pair.getValue();
            // Fraction of a basic group still protonated; at pH equal to pK this is 1/(1+1) = 0.5.
            partial_charge = 1.0/(Math.pow(10, pH - pK) +1);
            positive_charge += charged_aas_content.get(aa) * partial_charge;
            }
        double negative_charge = 0.0;
        for(Map.Entry<String, Double> pair: neg_pKs.entrySet()){
            String aa = pair.getKey();
            double pK = pair.getValue();
            // Mirror form for acidic groups gives the fraction deprotonated.
            partial_charge = 1/(Math.pow(10, pK - pH) +1);
            negative_charge += charged_aas_content.get(aa) * partial_charge;
            }
        itog = positive_charge - negative_charge;
        return itog;
            }
    
    public double pi(String seq){ // изоэлектрическая точка
        if(seq.length() < 4){
            return 0;
            }
        this.init(seq);
        return this.pi(7.775, 1.05, 13.0);
    }
    
    private double pi(){
        return this.pi(7.775, 1.05, 13.0);
    }
    
    /**
     * Bisection: positive charge means the isoelectric point lies above pH, so min rises,
     * otherwise max falls; width 11.95 halves about 17 times before dropping under 0.0001.
     */
    private double pi(double pH, double min, double max){
        double itog = -1;
        double charge = this.charge_at_pH(pH);
        if(max - min > 0.0001){
            if(charge > 0){
                min = pH;
            } else
                max = pH;
            pH = (min + max)/2.0;
            itog = this.pi(pH, min, max);
        } else
            itog = pH;
        return itog;
        }
    }
