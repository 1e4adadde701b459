/*
 * Edits twelve short notes kept as one '|'-joined string in the configs row keyed MenuItemExtra.
 * showNotes splits that string into the labels in order, and the save button joins the labels back
 * with '|', writes the string and, on success, returns to the settings screen. Everything goes
 * through frag_login_code.database, so the login fragment must have opened it first.
 */
package com.example.nhat64.bigbuy2009017.frag;

import android.app.Fragment;
import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.example.nhat64.bigbuy2009017.MainActivity;

import phi.bigbuy.bigbuycafe.bigbuy2009017.R;

public class frag_manager_ghichu_code extends Fragment {
    /**
     * Labels A to L take positions 0 to 11 of the split string.
     */
    TextView noteLabelA,noteLabelB,
            noteLabelC,noteLabelD,
            noteLabelE,noteLabelF,
            noteLabelG,noteLabelH,
            noteLabelI,noteLabelJ,
            noteLabelK,noteLabelL;
    Button saveNoteButton;
    String[] noteItems;
    // Notes are stored as one '|'-separated string in the configs table
    Boolean saveNote(String note){
        // Returns false with a toast when the update throws. A missing MenuItemExtra row updates
        // nothing, yet still returns true.
        try { frag_login_code.database.execSQL("update configs set string=? where key='MenuItemExtra'", new Object[]{note}); return true; }
        catch(Exception e) { Toast.makeText(getActivity(),"L\u00f4\u0303i c\u00e2\u0323p nh\u00e2\u0323t ghi chu\u0301", Toast.LENGTH_SHORT).show(); return false; }
    }
    /**
     * Only the first twelve pieces are shown and any extra pieces are ignored; with fewer pieces,
     * the remaining labels keep their current text.
     */
    public void showNotes(){
        noteItems = loadNotes();
        for (int i = 0; i < noteItems.length; i++){
            if (i==0) noteLabelA.setText(noteItems[i]);
            if (i==1) noteLabelB.setText(noteItems[i]);
            if (i==2) noteLabelC.setText(noteItems[i]);
            if (i==3) noteLabelD.setText(noteItems[i]);
            if (i==4) noteLabelE.setText(noteItems[i]);
            if (i==5) noteLabelF.setText(noteItems[i]);
            if (i==6) noteLabelG.setText(noteItems[i]);
            if (i==7) noteLabelH.setText(noteItems[i]);
            if (i==8) noteLabelI.setText(noteItems[i]);
            if (i==9) noteLabelJ.setText(noteItems[i]);
            if (i==10) noteLabelK.setText(noteItems[i]);
            if (i==11) noteLabelL.setText(noteItems[i]); }
    }
    /**
     * Reverses the navigation into notes: it retitles the bar with db_caidat, shows setupLayout
     * and hides noteLayout, leaving authenticated untouched.
     */
    public void returnToSettings(){
        MainActivity.actionBar.setTitle(getResources().getString(R.string.db_caidat)); MainActivity.hideMenuItems(); MainActivity.setupLayout.setVisibility(View.VISIBLE);
        MainActivity.noteLayout.setVisibility(View.GONE);
    }
    /**
     * Assumes the MenuItemExtra row exists. String.split takes a regex, hence the escaped bar, and
     * drops trailing empty pieces, so x|y|| yields two items.
     */
    String [] loadNotes(){
        Cursor cs1 = frag_login_code.database.rawQuery("select string from configs where key='MenuItemExtra'", null);
        cs1.moveToPosition(0); return cs1.getString(0).split("\\|");
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View D = inflater.inflate(R.layout.frag_setup_ghichu, container, false);
        noteLabelA = D.findViewById(R.id.tv_A);noteLabelB = D.findViewById(R.id.tv_B);
        noteLabelC = D.findViewById(R.id.tv_C);noteLabelD = D.findViewById(R.id.tv_D);
        noteLabelE = D.findViewById(R.id.tv_E);noteLabelF = D.findViewById(R.id.tv_F);
        noteLabelG = D.findViewById(R.id.tv_G);noteLabelH = D.findViewById(R.id.tv_H);
        noteLabelI = D.findViewById(R.id.tv_I);noteLabelJ = D.findViewById(R.id.tv_J);
        noteLabelK = D.findViewById(R.id.tv_K);noteLabelL = D.findViewById(R.id.tv_L);
        saveNoteButton = (Button) D.findViewById(R.id.btn_save_new_ghichu);
        saveNoteButton.setOnClickListener(new View.OnClickListener() { public void onClick(View v) {
                // An empty label A or H is replaced with the text Null before joining.
                if (noteLabelA.getText().toString().length()==0) noteLabelA.setText("Null");
                if (noteLabelH.getText().toString().length()==0) noteLabelH.setText("Null");
                // A note that contains '|' splits into extra pieces on reload and shifts every
                // later label. The settings screen comes back only when the save succeeds.
                if (saveNote(noteLabelA.getText()+"|"+noteLabelB.getText()+"|"
                        +noteLabelC.getText()+"|"+noteLabelD.getText()+"|"
                        +noteLabelE.getText()+"|"+noteLabelF.getText()+"|"
                        +noteLabelG.getText()+"|"+noteLabelH.getText()+"|"
                        +noteLabelI.getText()+"|"+noteLabelJ.getText()+"|"
                        +noteLabelK.getText()+"|"+noteLabelL.getText())) returnToSettings(); }});
        return D;
    }
}
