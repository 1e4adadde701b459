/*
 * Downloads a restore payload for this device and rebuilds four local tables from it.
 * doInBackground only fetches; onPostExecute then runs on the UI thread, splits the trimmed reply
 * on '|' into four JSON arrays and feeds them to restoreMenuItems, restoreTables, restoreAreas and
 * restoreMenuGroups, whose count messages go into backupFragment text views. Each restore method
 * clears its table only when its array has at least one element, then inserts row by row, counting
 * only inserts that succeed.
 */
package com.example.nhat64.bigbuy2009017;

import android.os.AsyncTask;
import android.widget.Toast;

import com.example.nhat64.bigbuy2009017.Library.DatabaseHelper;
import com.example.nhat64.bigbuy2009017.frag.frag_create_new_mon_code;
import com.example.nhat64.bigbuy2009017.frag.frag_login_code;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.math.BigDecimal;
import java.net.MalformedURLException;
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RestoreTask extends AsyncTask<String, Integer, String> {

    /**
     * Returns the reply with three line separators in front; onPostExecute trims them off before
     * splitting. A MalformedURLException or IOException yields the fixed 'rs:' text, which holds
     * no '|' and is therefore reported as bad data.
     */
    private String fetchRestoreData(){
        String feedback = "";
        try {
            URL url = new URL ("https://pos-backend.example/restore.php");
            HttpsURLConnection connection= (HttpsURLConnection) url.openConnection();
            String urlParameters = "mamay="+MainActivity.setupFragment.getDeviceCode()+"&yeucau=";
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            DataOutputStream wr = new DataOutputStream(connection.getOutputStream());
            BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(wr, "UTF-8"));
            writer.write(urlParameters);
            writer.close();
            wr.flush();
            wr.close();
            StringBuilder responseOutput = new StringBuilder("");
            BufferedReader br = new BufferedReader(new InputStreamReader(connection.getInputStream()));
            StringBuilder responseStr= new StringBuilder();
            String line;

            while((line = br.readLine()) != null ) {
                responseStr.append(line);
            }
            br.close();
            feedback = responseOutput.append(System.getProperty("line.separator")+System.getProperty("line.separator")
                    +System.getProperty("line.separator")+responseStr.toString()).toString();
        } catch (MalformedURLException e1) {
            e1.printStackTrace();
            return "rs:Mất kết nối!";
        } catch (IOException e) {
            e.printStackTrace();
            return "rs:Mất kết nối!";
        }
        return feedback;
    }

    /**
     * The result text shows hang, the rows actually inserted, over sohang, the array length: five
     * elements with one failed insert give 4 / 5, and an empty array leaves the table untouched
     * and gives 0 / 0.
     */
    private String restoreTables(String jdString){
        int sohang=0;
        int hang=0;
        try {
            JSONArray ja = new JSONArray(jdString);
            if(ja.length()>=1){
                DatabaseHelper.clearTables();
                sohang=ja.length();
            }
            for(int i=0;i<ja.length();i++){
                JSONObject jo = ja.getJSONObject(i);
                // getInt and getString sit outside the inner try, so a missing or non-integer
                // field throws JSONException and ends the loop; the table is already cleared and
                // the text reports only rows inserted before that element.
                int bCode=jo.getInt("table_code");
                // quotes in the values are doubled so they stay inside the SQL string literals
                String sql= "insert into tables (area_code,name,"+
                        "SDT,code"+
                        ") " +
                        "values ("+
                        "'"+jo.getString("areacode").replace("'","''")+"',"+
                        "'"+jo.getString("table_name").replace("'","''")+"',"+
                        "'0',"+
                        bCode+")";
                try {
                    frag_login_code.database.execSQL(sql);
                    // hang grows only after execSQL returns, so a rejected row is skipped silently
                    // and the loop goes on.
                    hang+=1;
                }catch(Exception e){
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            return "Phục hồi được "+hang+" / "+sohang+" Bàn.";
        }
        return "Phục hồi được "+hang+" / "+sohang+" Bàn.";
    }

    /**
     * Same clear-then-insert pattern as restoreTables for the areas table; STT is written as a
     * quoted value into code.
     */
    private String restoreAreas(String dString){
        int dong=0;
        int hang=0;
        try {
            JSONArray ja = new JSONArray(dString);
            if(ja.length()>=1){
                DatabaseHelper.clearAreas();
                dong=ja.length();
            }
            for(int i=0;i<ja.length();i++){
                JSONObject jo = ja.getJSONObject(i);
                String sql= "insert into areas "+
                        "(code,name)"+
                        " values("+
                        "'"+jo.getInt("STT")+"',"+
                        "'"+jo.getString("TenKV").replace("'","''")+"')";
                try {
                    frag_login_code.database.execSQL(sql);
                    hang+=1;
                }catch(Exception e){
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            return "Phục hồi được "+hang+"/"+dong+" khu vực";
        }
        return "Phục hồi được "+hang+"/"+dong+" Khu vực";
    }

    private String restoreMenuItems(String d1String){
        int hang2=0;
        int sohang2=0;
        try {
            JSONArray ja2 = new JSONArray(d1String);
            // An empty array skips the clear, so existing menu items stay and the result reads 0/
            // 0.
            if(ja2.length()<1){

            }else{
                sohang2=ja2.length();
                DatabaseHelper.clearMenuItems();
            }
            for(int i2=0;i2<ja2.length();i2++){
                JSONObject jo2 = ja2.getJSONObject(i2);
                // All five fields are read outside the inner try, so one missing key ends the
                // whole loop through the outer JSONException handler.
                String code2 = jo2.getString("Mamon");
                String name2 = jo2.getString("Ten");
                String uvt2 = jo2.getString("Dvt");
                String cate2 = jo2.getString("Ten_subcate");
                String price2 = jo2.getString("Gia");
                try {
                    String price2Number = price2.trim();
                    // Parsing as BigDecimal only checks that the trimmed price is a number; a
                    // value like 12a throws NumberFormatException, the inner catch swallows it and
                    // that item is skipped. The checked text is then inserted unquoted as a
                    // numeric literal.
                    new BigDecimal(price2Number);
                    // The word column holds the uppercased code, a '|', then removeAccents of the
                    // name; for code cf1 it starts with CF1|.
                    String sql2= "insert into menuitems (code,name,unit,"+
                            "price1,kind,category,tag,word" +
                            ") values (" +
                            "'"+code2.replace("'","''")+"',"+
                            "'"+name2.replace("'","''")+"',"+
                            "'"+uvt2.replace("'","''")+"',"+
                            price2Number+","+
                            "0,0,'"+cate2.replace("'","''")+"',"+
                            "'"+(code2.toUpperCase()+"|"+frag_create_new_mon_code.removeAccents(name2)).replace("'","''")+"'"+")";
                    frag_login_code.database.execSQL(sql2);
                    hang2+=1;
                }catch(Exception ff){

                }

            }
        } catch (JSONException e2) {
            e2.printStackTrace();
            return "Phục hồi được "+hang2+"/ "+sohang2+" Mặt hàng.";
        }
        return "Phục hồi được "+hang2+"/ "+sohang2+" Mặt hàng.";
    }

    private String restoreMenuGroups(String d3String){
        int sohang=0;
        int hang=0;
        try {
            JSONArray ja = new JSONArray(d3String);
            if(ja.length()>=1){
                DatabaseHelper.clearMenuGroups();
                sohang=ja.length();
            }
            for(int i=0;i<ja.length();i++){
                JSONObject jo = ja.getJSONObject(i);
                String sql= "insert into menu_group (id,name_group)"+
                        " values ("+
                        jo.getInt("STT")+",'"+
                        jo.getString("TenCate").replace("'","''")+
                        "')";
                try {
                    frag_login_code.database.execSQL(sql);
                    hang+=1;
                }catch(Exception e){
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            // On a parse error the raw input is put in front of the counts.
            return d3String+"Phục hồi được "+hang+" / "+sohang+" Nhóm món.";
        }
        return "Phục hồi được "+hang+" / "+sohang+" Nhóm món.";
    }
    /**
     * Any arguments are ignored; the request is built from the device code alone.
     */
    @Override
    protected String doInBackground(String... strings) {
        String result="";
        result=fetchRestoreData();
        return result;
    }
    @Override
    protected void onPostExecute(String s) {
        try{
            String[] data=s.trim().split("\\|");
            // Exactly four pieces are required; a '|' inside any value, or an error text with
            // none, changes the count and nothing is cleared or inserted.
            if (data.length!=4){
                Toast.makeText(MainActivity.backupFragment.getActivity(),"Dữ liệu SAI: "+s,Toast.LENGTH_LONG).show();
            }else{
                // The four restores run in this fixed order on the UI thread, each clearing its
                // own table when its array is not empty.
                MainActivity.backupFragment.hienthiketqua_RestoreMon.setText(restoreMenuItems(data[0]));
                MainActivity.backupFragment.hienthiketqua_Restorekhach.setText(restoreTables(data[1]));
                MainActivity.backupFragment.hienthiketqua_RestoreKV.setText(restoreAreas(data[2]));
                MainActivity.backupFragment.hienthiketqua_Restorenhom_mon.setText(restoreMenuGroups(data[3]));
            }
        }catch(Exception e){
            // Tables restored before the exception keep their new rows; the raw reply is shown in
            // the menu item view.
            MainActivity.backupFragment.hienthiketqua_RestoreMon.setText("Đã xảy ra lỗi: "+s);
        }
        super.onPostExecute(s);
    }
    @Override
    protected void onProgressUpdate(Integer... values) {
        super.onProgressUpdate(values);
        MainActivity.progressLog.append(values.toString());
    }

}
