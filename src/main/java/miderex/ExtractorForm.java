package miderex;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.nio.file.FileSystems;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ExecutionException;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.zip.GZIPInputStream;

import javax.swing.JFileChooser;
import javax.swing.SwingWorker;
import javax.swing.filechooser.FileNameExtensionFilter;

public class ExtractorForm extends javax.swing.JFrame {
    static Properties props = new Properties();
    Lev academik;
    int MinSovp;
    StringBuilder rez;
    
    

    public ExtractorForm() {
        initComponents();
        try {
            LoadProp();
            
            tFASTA.setText(props.getProperty("fasta-file"));
        } catch (IOException ex) {
            Logger.getLogger(ExtractorForm.class.getName()).log(Level.SEVERE, null, ex);
        }
        
    }

    
    @SuppressWarnings("unchecked")
    
    private void initComponents() {

        jLabel3 = new javax.swing.JLabel();
        jLabel6 = new javax.swing.JLabel();
        tFASTA = new javax.swing.JTextField();
        jButton3 = new javax.swing.JButton();
        PB = new javax.swing.JProgressBar();
        jsp = new javax.swing.JScrollPane();
        Display = new javax.swing.JTextPane();
        jLabel1 = new javax.swing.JLabel();
        jScrollPane1 = new javax.swing.JScrollPane();
        txtSEQ = new javax.swing.JTextArea();
        btnStart = new javax.swing.JButton();
        btnClear = new javax.swing.JButton();
        jLabel2 = new javax.swing.JLabel();
        txtName = new javax.swing.JTextField();
        chkDebugger = new javax.swing.JCheckBox();
        jLabel4 = new javax.swing.JLabel();
        txtPercent = new javax.swing.JTextField();
        chkDirect = new javax.swing.JCheckBox();
        btnCompPal = new javax.swing.JButton();
        chkTranslate = new javax.swing.JCheckBox();
        txtFlanc = new javax.swing.JTextField();
        jLabel5 = new javax.swing.JLabel();
        btnLastSEQ = new javax.swing.JButton();

        jLabel3.setText("jLabel3");

        setDefaultCloseOperation(javax.swing.WindowConstants.EXIT_ON_CLOSE);
        setTitle("Fragment Extractor");

        jLabel6.setText("Исходный fasta-файл");

        tFASTA.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                tFASTAActionPerformed(evt);
            }
        });


        jButton3.setText("Выбрать");
        jButton3.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jButton3ActionPerformed(evt);
            }
        });


        jsp.setCursor(new java.awt.Cursor(java.awt.Cursor.DEFAULT_CURSOR));
        jsp.setFont(new java.awt.Font("Tahoma", 0, 12)); // NOI18N

        Display.setEditable(false);
        Display.setFont(new java.awt.Font("Tahoma", 0, 12)); // NOI18N
        Display.setText(
                "Fragment Extractor 4.7.0\n"
                        + "Иванов И.И., Петров П.П., Сидоров С.С.\nЛаборатория Пример"
        );
        Display.setEnabled(false);
        jsp.setViewportView(Display);

        jLabel1.setText("Последовательность для поиска");

        txtSEQ.setColumns(20);
        txtSEQ.setFont(new java.awt.Font("Monospaced", 0, 14)); // NOI18N
        txtSEQ.setLineWrap(true);
        txtSEQ.setRows(5);
        jScrollPane1.setViewportView(txtSEQ);

        btnStart.setText("Начать работу");
        btnStart.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                btnStartActionPerformed(evt);
            }
        });


        btnClear.setText("Очистить");
        btnClear.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                btnClearActionPerformed(evt);
            }
        });


        jLabel2.setText("Название работы");

        txtName.setText("result");

        chkDebugger.setText("Отладка");

        jLabel4.setText("Min %");

        txtPercent.setText("80");

        chkDirect.setText("Прямое сравнение");
        chkDirect.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                chkDirectActionPerformed(evt);
            }
        });


        btnCompPal.setText("Сделать комплементарную цепь");
        btnCompPal.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                btnCompPalActionPerformed(evt);
            }
        });


        chkTranslate.setText("Трансляция в АК-последовательность");

        txtFlanc.setText("0");

        jLabel5.setText("Размер фланкирующих последовательностей");

        btnLastSEQ.setText("Last");
        btnLastSEQ.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                btnLastSEQActionPerformed(evt);
            }
        });


        javax.swing.GroupLayout layout = new javax.swing.GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(
                layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                        .addGroup(layout.createSequentialGroup()
                                .addContainerGap()
                                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                                        .addComponent(jScrollPane1)
                                        .addComponent(PB, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                        .addGroup(layout.createSequentialGroup()
                                                .addComponent(jLabel6)
                                                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                                                .addComponent(tFASTA)
                                                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
                                                .addComponent(jButton3))
                                        .addGroup(javax.swing.GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
                                                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                                                        .addComponent(btnStart, javax.swing.GroupLayout.PREFERRED_SIZE, 152, javax.swing.GroupLayout.PREFERRED_SIZE)
                                                        .addComponent(chkDebugger))
                                                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                                                .addComponent(jsp, javax.swing.GroupLayout.DEFAULT_SIZE, 643, Short.MAX_VALUE)
                                                .addGap(5, 5, 5))
                                        .addGroup(javax.swing.GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
                                                .addComponent(chkTranslate)
                                                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                                .addComponent(btnLastSEQ)
                                                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                                                .addComponent(btnCompPal)
                                                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                                                .addComponent(btnClear))
                                        .addGroup(javax.swing.GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
                                                .addGap(0, 0, Short.MAX_VALUE)
                                                .addComponent(jLabel2)
                                                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                                                .addComponent(txtName, javax.swing.GroupLayout.PREFERRED_SIZE, 170, javax.swing.GroupLayout.PREFERRED_SIZE)
                                                .addGap(18, 18, 18)
                                                .addComponent(jLabel4)
                                                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                                                .addComponent(txtPercent, javax.swing.GroupLayout.PREFERRED_SIZE, 40, javax.swing.GroupLayout.PREFERRED_SIZE)
                                                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
                                                .addComponent(chkDirect, javax.swing.GroupLayout.PREFERRED_SIZE, 152, javax.swing.GroupLayout.PREFERRED_SIZE))
                                        .addGroup(javax.swing.GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
                                                .addComponent(jLabel1)
                                                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                                .addComponent(jLabel5)
                                                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                                                .addComponent(txtFlanc, javax.swing.GroupLayout.PREFERRED_SIZE, 49, javax.swing.GroupLayout.PREFERRED_SIZE)))
                                .addContainerGap())
        );
        layout.setVerticalGroup(
                layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                        .addGroup(layout.createSequentialGroup()
                                .addContainerGap()
                                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                                        .addComponent(jLabel6)
                                        .addComponent(tFASTA, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                                        .addComponent(jButton3))
                                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                                        .addComponent(txtName, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                                        .addComponent(jLabel2)
                                        .addComponent(jLabel4)
                                        .addComponent(txtPercent, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                                        .addComponent(chkDirect))
                                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                                        .addComponent(txtFlanc, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                                        .addComponent(jLabel5)
                                        .addComponent(jLabel1))
                                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                                .addComponent(jScrollPane1, javax.swing.GroupLayout.PREFERRED_SIZE, 160, javax.swing.GroupLayout.PREFERRED_SIZE)
                                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                                        .addComponent(btnCompPal)
                                        .addComponent(chkTranslate)
                                        .addComponent(btnClear)
                                        .addComponent(btnLastSEQ))
                                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
                                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                                        .addGroup(layout.createSequentialGroup()
                                                .addComponent(btnStart, javax.swing.GroupLayout.PREFERRED_SIZE, 75, javax.swing.GroupLayout.PREFERRED_SIZE)
                                                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED, 71, Short.MAX_VALUE)
                                                .addComponent(chkDebugger))
                                        .addComponent(jsp))
                                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                                .addComponent(PB, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                                .addContainerGap())
        );

        pack();
    }

    private void tFASTAActionPerformed(java.awt.event.ActionEvent evt) {

    }

    private void jButton3ActionPerformed(java.awt.event.ActionEvent evt) {
        try {
            LoadProp();
        } catch (IOException ex) {
            Logger.getLogger(ExtractorForm.class.getName()).log(Level.SEVERE, null, ex);
        }
        JFileChooser dialog = new JFileChooser();
        dialog.setCurrentDirectory(new java.io.File(props.getProperty("fasta-dir")));
        FileNameExtensionFilter filter = new FileNameExtensionFilter(
                "Fasta files", "fasta", "fa", "gz");
        dialog.setFileFilter(filter);
        if (dialog.showOpenDialog(null) == JFileChooser.APPROVE_OPTION) {
            File file = dialog.getSelectedFile();
            tFASTA.setText(file.toString());
            props.setProperty("fasta-file", file.toString());
            props.setProperty("fasta-dir", dialog.getCurrentDirectory().toString());
            try {
                SaveProp();
            } catch (IOException ex) {
                Logger.getLogger(ExtractorForm.class.getName()).log(Level.SEVERE, null, ex);
            }
        }
    }

    private void btnClearActionPerformed(java.awt.event.ActionEvent evt) { txtSEQ.setText(""); Display.setText(""); }

    private void btnStartActionPerformed(java.awt.event.ActionEvent evt) {

        if(chkDebugger.isSelected()){
            try {
                ExtractFragment();
            } catch (Exception ex) {
                StartError(ex);
            }
            
        }
        else{
            SwingWorker<Void, Void> worker = new SwingWorker<Void, Void>() {
                @Override
                protected Void doInBackground() throws Exception {
                    ExtractFragment();
                    return null;
                }
                @Override
                protected void done() {
                    try {
                        get();
                    } catch (InterruptedException | ExecutionException ex) {
                        StartError(ex.getCause());
                    }
                }
            };
            worker.execute();
        }
        
    }

    void StartError(Throwable ex) {
        Logger.getLogger(ExtractorForm.class.getName()).log(Level.SEVERE, null, ex);
        SMS("Ошибка: " + ex);
        btnStart.setText("Начать работу");
        btnStart.setEnabled(true);
    }

    private void chkDirectActionPerformed(java.awt.event.ActionEvent evt) {

    }

    private void btnCompPalActionPerformed(java.awt.event.ActionEvent evt) {
        academik = new Lev();
        String gene = academik.mDNA2(txtSEQ.getText());
        gene = academik.CompPal(gene);
        txtSEQ.setText(gene);
    }

    private void btnLastSEQActionPerformed(java.awt.event.ActionEvent evt) {

        txtSEQ.setText(props.getProperty("gene"));

    }

    public static void main(String args[]) {

        try {
            for (javax.swing.UIManager.LookAndFeelInfo info : javax.swing.UIManager.getInstalledLookAndFeels()) {
                if ("Nimbus".equals(info.getName())) {
                    javax.swing.UIManager.setLookAndFeel(info.getClassName());
                    break;
                }
            }
        } catch (ClassNotFoundException ex) {
            java.util.logging.Logger.getLogger(ExtractorForm.class.getName()).log(java.util.logging.Level.SEVERE, null, ex);
        } catch (InstantiationException ex) {
            java.util.logging.Logger.getLogger(ExtractorForm.class.getName()).log(java.util.logging.Level.SEVERE, null, ex);
        } catch (IllegalAccessException ex) {
            java.util.logging.Logger.getLogger(ExtractorForm.class.getName()).log(java.util.logging.Level.SEVERE, null, ex);
        } catch (javax.swing.UnsupportedLookAndFeelException ex) {
            java.util.logging.Logger.getLogger(ExtractorForm.class.getName()).log(java.util.logging.Level.SEVERE, null, ex);
        }

        /* Create and display the form */
        java.awt.EventQueue.invokeLater(new Runnable() {
            public void run() {
                new ExtractorForm().setVisible(true);
            }
        });
    }



    void ExtractFragment() throws FileNotFoundException, IOException{

	MinSovp = Integer.parseInt(txtPercent.getText());
	int FlancRegion = Integer.parseInt(txtFlanc.getText());
        boolean DirectSearch = chkDirect.isSelected();
        boolean Translate = chkTranslate.isSelected();
        String OutFileName = txtName.getText();

        btnStart.setText("Ждите.....");
        btnStart.setEnabled(false); Display.setText("");
        SMS("Начало работы");

        academik = new Lev();
        String padding = "***************************************************************************************************************************************************************************************************************************************************************************************************************************************************************************************************************************************************************************************************************************************************************************************************************************************************************************************************************************************************************************************************************************************************************************************************************************************************************************************************************************************************************************************************************************************************************************************************************************************************************************************************************************************************************************************************************************************************************************************************************************************************************************************************************************************************************************************************************************";
        String gene = academik.mDNA2(txtSEQ.getText());
        props.setProperty("gene", gene);
        SaveProp();
        SMS("Длина последовательности для поиска " + gene.length() +" п.о.");

        String ish_protein = "";
        if(Translate){
            ish_protein = academik.translation(gene);
        }
        ip IP = new ip();

        BufferedReader buff;
        if (tFASTA.getText().endsWith(".gz")){
           buff = new BufferedReader(new InputStreamReader(new GZIPInputStream(new FileInputStream(tFASTA.getText())),"UTF-8"));
        }
        else{
           buff = new BufferedReader(new InputStreamReader(new FileInputStream(tFASTA.getText()),"UTF-8"));
        }
        String line;

        int LinesCount = 0;
        int FastaCount = 0;
         while( buff.readLine() != null )
            LinesCount++;
         buff.close();

         PB.setMinimum(0);
         PB.setMaximum(LinesCount);
         PB.setValue(0);
         SMS("Исходный файл: " + LinesCount+ " строк \r\n");


        String fileSeparator = FileSystems.getDefault().getSeparator();
        String OutDir = props.getProperty("fasta-dir");
        if("".equals(OutDir)) OutDir = new File(tFASTA.getText()).getAbsoluteFile().getParent();
        OutFileName = OutDir+fileSeparator+OutFileName;
        OutputStreamWriter osw, osw_tsv, osw_flanc = null, osw_protein;


        osw = new OutputStreamWriter(new FileOutputStream(OutFileName + ".fasta"),"UTF-8");
        osw_tsv = new OutputStreamWriter(new FileOutputStream(OutFileName + ".tsv"),"UTF-8");

        osw_tsv.write("Name"+"\t"+"percent"+"\t"+"DNA Len"+"\t"+"DNA seq");
        if(Translate){
            osw_tsv.write("\t"+"protein percent"+"\t"+"protein Len"+"\t"+"protein seq"+"\t"+"Isoelectric point"+"\t"+"% Hydrophobic"+"\t"+"% Charged" +"\t"+"SNP"+"\t"+"SAV");
        }
        if(FlancRegion > 0) {
            osw_tsv.write("\t"+"FragmentWithFlanc"+"\t"+"LeftFlancRegion"+"\t"+"RightFlancRegion");
            osw_flanc = new OutputStreamWriter(new FileOutputStream(OutFileName + "_flanc.fasta"),"UTF-8");
        }
        osw_tsv.write("\n");
        osw_protein = null;
        if(Translate) osw_protein = new OutputStreamWriter(new FileOutputStream(OutFileName + "_protein.fasta"),"UTF-8");


        int Found=0;
        HashMap<String, Integer> Alleles = new HashMap<>();
        String FastaName = "";
        StringBuilder Bish_dna = new StringBuilder();
        String ish_dna,tmp;

        if (tFASTA.getText().endsWith(".gz")){
           buff = new BufferedReader(new InputStreamReader(new GZIPInputStream(new FileInputStream(tFASTA.getText())),"UTF-8"));
        }
        else{
           buff = new BufferedReader(new InputStreamReader(new FileInputStream(tFASTA.getText()),"UTF-8"));
        }

        boolean isReading = true;

        do {
            line = buff.readLine();
            if (line == null || line.indexOf(">") > -1) {
                if(line == null) isReading = false;
                if(FastaName != "" && Bish_dna.length() > 1){
                    FastaCount++;
                    ish_dna = padding + Bish_dna.toString() + padding;

                    Bish_dna = new StringBuilder();
                    System.out.println(FastaCount+"\t"+FastaName + "\t"+ ish_dna.length());
                    boolean isRepeat = true;
                    do {

                        academik.HASH_dna_2(ish_dna);
                        tmp = "";
                        String tmp2 = "";

                        if(DirectSearch){
                           tmp2 = ish_dna;
                        }else{
                            tmp = academik.PreFindHASH_2(ish_dna, gene, 40, 300);
                            if(tmp.length() > 1) {
                               tmp2 = academik.BeginEndCompar(tmp, gene, 40, false);
                            }
                            else isRepeat = false;
                        }
                        if(tmp2.length() == 0 && tmp.length() > 0) {
                           System.out.println(tmp);
                           System.out.println();
                        }
                        if(tmp2.length() > 1) {
                            academik.SWA_cut_zond(tmp2, gene, 10, 0, 15, 2, 0.5, true);
                            tmp = academik.dna_out;

                            if(academik.percent >= MinSovp && tmp.length() > 0) {
                                String dna_new = academik.mDNA2(tmp);
                                SMS(FastaName + " - найдено, " + dna_new.length() + " п.о.");
                                SMS("");
                                osw.write(">" + FastaName + '\n');
                                osw.write(dna_new + '\n');

                                osw_tsv.write(FastaName+"\t"+academik.str_percent+"\t"+dna_new.length()+"\t"+dna_new);

                                String DnaForAlleles = dna_new;
                                String protein = "";
                                if(Translate)
                                {
                                    protein = academik.translation(dna_new);
                                    academik.SWA_direct_protein(protein,ish_protein,10,0,12,1,0.5);
                                    osw_tsv.write("\t"+academik.str_percent+"\t"+protein.length()+"\t"+protein);

                                    osw_protein.write(">" + FastaName + '\n');
                                    osw_protein.write(protein + '\n');
                                }
                                if(Translate && protein.length() > 20){
                                   double isoelectricPoint=IP.pi(protein);
                                   osw_tsv.write("\t"+String.format("%.1f", isoelectricPoint));

                                   String[] AK_Hydrophobic = { "A", "I", "L", "F", "W", "V" };
                                   List<String> AK_HydrophobicList = Arrays.asList(AK_Hydrophobic);
                                   int Count_Hydrophobic = 0;
                                   for(int i = 0; i < protein.length(); i++){
                                      if(AK_HydrophobicList.contains(protein.substring(i,i+1))) Count_Hydrophobic++;
                                   }
                                   double Hydrophobic = (double) (100 * Count_Hydrophobic) / protein.length();
                                   osw_tsv.write("\t"+String.format("%.1f", Hydrophobic));

                                   String[] AK_Charged = { "R", "K", "H", "Y", "C", "D", "E" };
                                   List<String> AK_ChargedList = Arrays.asList(AK_Charged);
                                   int Count_Charged = 0;
                                   for(int i = 0; i < protein.length(); i++){
                                      if(AK_ChargedList.contains(protein.substring(i,i+1))) Count_Charged++;
                                   }
                                   double Charged = (double) (100 * Count_Charged) / protein.length();
                                   osw_tsv.write("\t"+String.format("%.1f", Charged));
                                }
                                else if(Translate) osw_tsv.write("\t\t\t");
                                
                                if(Translate) {
                                    Lev academik2 = new Lev();
                                    String AnnotationStringDNA = academik2.annotateSNP(dna_new, gene,"",false);
                                    String AnnotationStringAK = academik2.annotateSNPProtein(protein, ish_protein, "");
                                    
                                    osw_tsv.write("\t"+AnnotationStringDNA+"\t"+AnnotationStringAK);
                                }
                                
                                if(FlancRegion > 0) {
                                    int begin = ish_dna.indexOf(dna_new);
                                    if(begin == -1) {
                                       ish_dna = academik.CompPal(ish_dna);
                                       begin = ish_dna.indexOf(dna_new);
                                    }
                                    int end = begin + dna_new.length();
                                    int bb = begin - FlancRegion;
                                    if(bb < 0) bb= 0;
                                    int ee = end + FlancRegion;
                                    if(ee > ish_dna.length()) ee = ish_dna.length()-1;
                                    String WithFlanc = ish_dna.substring(bb, ee);

                                    osw_tsv.write("\t"+WithFlanc);
                                    osw_tsv.write("\t"+ish_dna.substring(bb,begin));
                                    osw_tsv.write("\t"+ish_dna.substring(end,ee));

                                    osw_flanc.write(">" + FastaName + '\n');
                                    osw_flanc.write(WithFlanc + '\n');
                                    DnaForAlleles = WithFlanc;
                                }

                                if(Alleles.containsKey(DnaForAlleles)) Alleles.put(DnaForAlleles, Alleles.get(DnaForAlleles)+1);
                                else Alleles.put(DnaForAlleles, 1);

                                osw_tsv.write("\n");
                                Found++;

                                // remove the found fragment so the next pass can find another copy
                                if(ish_dna.indexOf(dna_new) > -1) {
                                    ish_dna = ish_dna.replaceFirst(dna_new,"");
                                }
                                else {
                                    ish_dna = ish_dna.replaceFirst(academik.CompPal(dna_new),"");
                                }
                            }
                            else isRepeat = false;
                        }
                        else isRepeat = false;
                    } while (isRepeat);

                }
                if (line != null) FastaName = Lev.mTNR(line.replace(">",""));
            

            }
            else {
                Bish_dna.append(academik.mDna(line));
            }
             PB.setValue(PB.getValue()+1);
        } while (isReading);



        buff.close();

        osw.flush(); osw.close(); osw=null;
        osw_tsv.flush(); osw_tsv.close(); osw_tsv=null;

        LinkedHashMap<String, Integer> AllelesSorted = sortHashMapByValues(Alleles);
        osw = new OutputStreamWriter(new FileOutputStream(OutFileName+"_alleles.fasta"),"UTF-8");
        String key;
        int count;
        int iter = 0;
        for (Map.Entry<String, Integer> entry : AllelesSorted.entrySet()) {
            iter++;
            key = entry.getKey();
            count = entry.getValue();
            osw.write(">"+iter+"_count_"+count+"\n");
            osw.write(key+"\n");
        }
        osw.flush(); osw.close(); osw=null;

        if(Translate) {
            osw_protein.flush();
            osw_protein.close();
            osw_protein=null;
        }
        if(FlancRegion > 0) {
            osw_flanc.flush();
            osw_flanc.close();
            osw_flanc=null;
        }
	SMS("Готово!");
	SMS("Найдено " + Found + " из " + FastaCount);
        SMS("Итоговый файл: " + OutFileName);
	SMS("");

	btnStart.setText("Начать работу");
        btnStart.setEnabled(true);
        PB.setValue(0); PB.setVisible(true);
    }

    public LinkedHashMap<String, Integer> sortHashMapByValues(HashMap<String, Integer>  passedMap) {
        List<String> mapKeys = new ArrayList<>(passedMap.keySet());
        List<Integer> mapValues = new ArrayList<>(passedMap.values());
        Collections.sort(mapValues);
        Collections.reverse(mapValues);
        Collections.sort(mapKeys);

        LinkedHashMap<String, Integer> sortedMap =
            new LinkedHashMap<>();

        Iterator<Integer> valueIt = mapValues.iterator();
        while (valueIt.hasNext()) {
            int val = valueIt.next();
            Iterator<String> keyIt = mapKeys.iterator();

            while (keyIt.hasNext()) {
                String key = keyIt.next();
                if (passedMap.get(key) == val){
                    keyIt.remove();
                    sortedMap.put(key, val);
                    break;
                }
            }
        }
        return sortedMap;
    }

    void ExtractFragment_old() throws FileNotFoundException, IOException{

	MinSovp = Integer.parseInt(txtPercent.getText());
	int FlancRegion = Integer.parseInt(txtFlanc.getText());
        boolean DirectSearch = chkDirect.isSelected();
        boolean Translate = chkTranslate.isSelected();
        String OutFileName = txtName.getText();

        btnStart.setText("Ждите.....");
        btnStart.setEnabled(false); Display.setText("");
        SMS("Начало работы");

        academik = new Lev();
        String padding = "********************************************************************************************************************************************************************************************************";
        String gene = academik.mDNA2(txtSEQ.getText());

        SMS("Длина последовательности для поиска " + gene.length() +" п.о.");
        
        String ish_protein = "";
        if(Translate){
            ish_protein = academik.translation(gene);
        }
        
        BufferedReader buff;
        if (tFASTA.getText().endsWith(".gz")){
           buff = new BufferedReader(new InputStreamReader(new GZIPInputStream(new FileInputStream(tFASTA.getText())),"UTF-8"));
        }
        else{
           buff = new BufferedReader(new InputStreamReader(new FileInputStream(tFASTA.getText()),"UTF-8"));
        }
        String line;

        int LinesCount = 0;
        int FastaCount = 0;
         while( buff.readLine() != null )
            LinesCount++;
         buff.close();

         PB.setMinimum(0);
         PB.setMaximum(LinesCount);
         PB.setValue(0);
         SMS("Исходный файл: " + LinesCount+ " строк \r\n");


        String fileSeparator = FileSystems.getDefault().getSeparator();
        OutFileName = props.getProperty("fasta-dir")+fileSeparator+OutFileName;
        OutputStreamWriter osw, osw_tsv, osw_flanc = null, osw_protein;
        osw = new OutputStreamWriter(new FileOutputStream(OutFileName + ".fasta"),"UTF-8");
        osw_tsv = new OutputStreamWriter(new FileOutputStream(OutFileName + ".tsv"),"UTF-8");

        osw_tsv.write("Name"+"\t"+"percent"+"\t"+"DNA Len"+"\t"+"DNA seq");
        if(Translate){
            osw_tsv.write("\t"+"protein percent"+"\t"+"protein Len"+"\t"+"protein seq");
        }
        if(FlancRegion > 0) {
            osw_tsv.write("\t"+"FragmentWithFlanc"+"\t"+"LeftFlancRegion"+"\t"+"RightFlancRegion");
            osw_flanc = new OutputStreamWriter(new FileOutputStream(OutFileName + "_flanc.fasta"),"UTF-8");
        }
        osw_tsv.write("\n");
        osw_protein = null;
        if(Translate) osw_protein = new OutputStreamWriter(new FileOutputStream(OutFileName + "_protein.fasta"),"UTF-8");


        int Found=0;
        String FastaName = "";
        StringBuilder Bish_dna = new StringBuilder();
        String ish_dna,tmp;

        if (tFASTA.getText().endsWith(".gz")){
           buff = new BufferedReader(new InputStreamReader(new GZIPInputStream(new FileInputStream(tFASTA.getText())),"UTF-8"));
        }
        else{
           buff = new BufferedReader(new InputStreamReader(new FileInputStream(tFASTA.getText()),"UTF-8"));
        }

        for (line = buff.readLine(); line != null; line = buff.readLine())
        {

            if (line.indexOf(">") > -1) {
                if(FastaName != "" && Bish_dna.length() > 1){
                    FastaCount++;
                    ish_dna = Bish_dna.toString();

                    Bish_dna = new StringBuilder();
                    System.out.println(FastaCount+"\t"+FastaName + "\t"+ ish_dna.length());

                    academik.HASH_dna_2(ish_dna);
                    if(DirectSearch){
                       tmp = ish_dna;
                    }else{
                        tmp = academik.PreFindHASH_2(ish_dna, gene, 20, 200);
                        if(tmp.length() > 1)
                           tmp = academik.BeginEndCompar(tmp, gene, 40, false);
                    }
                    if(tmp.length() > 1) {
                        academik.SWA_cut_zond(tmp, gene, 10, 0, 10, 4, 0.5);
                        tmp = academik.dna_out;
                        if(academik.percent >= MinSovp) {
                            SMS(FastaName + " - найдено, " + tmp.length() + " п.о.");
			    SMS("");
                            String dna_new = academik.mDNA2(tmp);

                            osw.write(">" + FastaName + '\n');
                            osw.write(dna_new + '\n');
                            osw_tsv.write(FastaName+"\t"+academik.str_percent+"\t"+dna_new.length()+"\t"+dna_new);

                            if(Translate) {
                                String protein = academik.translation(dna_new);
                                academik.SWA_direct_protein(ish_protein,protein,10,0,12,1,0.5);
                                osw_tsv.write("\t"+academik.str_percent+"\t"+protein.length()+"\t"+protein);

                                osw_protein.write(">" + FastaName + '\n');
                                osw_protein.write(protein + '\n');
                            }
                            if(FlancRegion > 0) {
                                int begin = ish_dna.indexOf(dna_new);
                                if(begin == -1) {
                                   ish_dna = academik.CompPal(ish_dna);
                                   begin = ish_dna.indexOf(dna_new);
                                }
                                int end = begin + dna_new.length();
                                int bb = begin - FlancRegion;
                                if(bb < 0) bb= 0;
                                int ee = end + FlancRegion;
                                if(ee > ish_dna.length()) ee = ish_dna.length()-1;
                                String WithFlanc = ish_dna.substring(bb, ee);

                                osw_tsv.write("\t"+WithFlanc);
                                osw_tsv.write("\t"+ish_dna.substring(bb,begin));
                                osw_tsv.write("\t"+ish_dna.substring(end,ee));

                                osw_flanc.write(">" + FastaName + '\n');
                                osw_flanc.write(WithFlanc + '\n');
                            }
                                osw_tsv.write("\n");
                                Found++;

                        }
                    }

                }
                if (line != null) FastaName = Lev.mTNR(line.replace(">",""));
            }
            else {
                Bish_dna.append(academik.mDna(line));
            }
            PB.setValue(PB.getValue()+1);

        }

        buff.close();

        osw.flush(); osw.close(); osw=null;
        osw_tsv.flush(); osw_tsv.close(); osw_tsv=null;

        if(Translate) {
            osw_protein.flush();
            osw_protein.close();
            osw_protein=null;
        }
        if(FlancRegion > 0) {
            osw_flanc.flush();
            osw_flanc.close();
            osw_flanc=null;
        }
	SMS("Готово!");
	SMS("Найдено " + Found + " из " + FastaCount);
        SMS("Итоговый файл: " + OutFileName);
	SMS("");

	btnStart.setText("Начать работу");
        btnStart.setEnabled(true);
    }

    String Display(String mode){

	String text = "";
	if(mode.equals("100/10") || mode.equals("100")){
		String p10 = "";
		if(mode.equals("100/10")) p10 = " ";

		int i = 0;
		int lrez = academik.dna_out.length();
		String space120 = "                                                                                                                        ";
		String r1 = academik.dna_out + space120;
		String r2 = academik.palki + space120;
		String r3 = academik.zond_out + space120;
		do{
			String rez1 = " ";
			String rez2 = " ";
			String rez3 = " ";
			for(int ii = 0; ii < 100; ii+=10) {
				rez1 += r1.substring(i+ii, i+ii+10) + p10;
				rez2 += r2.substring(i+ii, i+ii+10) + p10;
				rez3 += r3.substring(i+ii, i+ii+10) + p10;
			}

			text += (rez1 + "\r\n");
			text += (rez2 + "\r\n");
			text += (rez3 + "\r\n");
			text += ("\r\n");
			i+=100; 
		}while(i < lrez);

	}
	if(mode.equals("line")){

		text = "\r\n" + academik.dna_out + "\r\n";

		text += (academik.palki + "\r\n");
		text += (academik.zond_out + "\r\n");
		text += ("\r\n");
		this.setBounds(100,100,1050,300);
	}

	return text;
    }

    private String FindSeq(String dna, String zond){
        boolean yes = false;
        academik.dna_out=""; academik.palki=""; academik.zond_out=""; academik.percent=0;

        String found = polyX(zond.length(),"Z");
        String tmp = academik.PreFindHASH_2(dna, zond, 50, 400);
        if(tmp.length() > 1)
           tmp = academik.BeginEndCompar(tmp, zond, 40, false);

        if(tmp.length() > 1) {

           academik.Lev(tmp, zond);

           if(academik.percent >= MinSovp) {
              found = academik.mDna(academik.dna_out);
              yes = true;
           }
        }
        found = found.replace('*','Z');

        if(!yes) {
            System.out.println();
            System.out.println();
            System.out.println(zond);

            System.out.println();
            System.out.println();

        }
        return found;
    }

    String polyX(int count, String x){
	String rez ="";
	for(int i = 0; i < count; i++)
	    rez += x;
	return rez;
    }

    void SMS(String sms){
	Display.setText(Display.getText()+"\r\n"+sms);
        Display.setCaretPosition(Display.getDocument().getLength());
    }



    void LoadProp() throws FileNotFoundException, IOException {
        String sFileName = "MideRex.ini";
        String  sDirSeparator = System.getProperty("file.separator");
        File currentDir = new File("."); // current directory
        String sFilePath = currentDir.getCanonicalPath()+sDirSeparator+sFileName;

        try{
            InputStream is = new FileInputStream(sFilePath);
            props.load(is);
            is.close();
        }
        catch(IOException ex){
            OutputStream os = new FileOutputStream(sFilePath);
            props.setProperty("fasta-file","");
            props.setProperty("fasta-dir","");
            props.store(os,null);
            os.close();
        }

    }

    void SaveProp() throws FileNotFoundException, IOException{
        String sFileName = "MideRex.ini";
        String  sDirSeparator = System.getProperty("file.separator");
        File currentDir = new File("."); // current directory
        String sFilePath = currentDir.getCanonicalPath()+sDirSeparator+sFileName;

        OutputStream os = new FileOutputStream(sFilePath);
        props.store(os,null);
        os.close();

    }


    private javax.swing.JTextPane Display;
    private javax.swing.JProgressBar PB;
    private javax.swing.JButton btnClear;
    private javax.swing.JButton btnCompPal;
    private javax.swing.JButton btnLastSEQ;
    private javax.swing.JButton btnStart;
    private javax.swing.JCheckBox chkDebugger;
    private javax.swing.JCheckBox chkDirect;
    private javax.swing.JCheckBox chkTranslate;
    private javax.swing.JButton jButton3;
    private javax.swing.JLabel jLabel1;
    private javax.swing.JLabel jLabel2;
    private javax.swing.JLabel jLabel3;
    private javax.swing.JLabel jLabel4;
    private javax.swing.JLabel jLabel5;
    private javax.swing.JLabel jLabel6;
    private javax.swing.JScrollPane jScrollPane1;
    private javax.swing.JScrollPane jsp;
    private javax.swing.JTextField tFASTA;
    private javax.swing.JTextField txtFlanc;
    private javax.swing.JTextField txtName;
    private javax.swing.JTextField txtPercent;
    private javax.swing.JTextArea txtSEQ;
}
