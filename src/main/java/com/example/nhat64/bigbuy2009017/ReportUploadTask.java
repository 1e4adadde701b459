/*
 * Posts a caller-supplied, already form-encoded body to a fixed report endpoint on a background
 * thread and shows the server's reply, or a short error text, in
 * MainActivity.backupFragment.hienthiketqua_RestoreKV. doInBackground hands the first argument to
 * sendReport, and onPostExecute runs on the UI thread with whatever sendReport returned.
 */
package com.example.nhat64.bigbuy2009017;

import android.os.AsyncTask;

import java.io.IOException;
import java.io.PrintWriter;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Scanner;

public class ReportUploadTask extends AsyncTask<String, Integer, String> {
    private String sendReport(String post){
        try {
            HttpURLConnection connection = (HttpURLConnection) (new URL(
                    "https://pos-backend.example/API_Report2020/API_report_android.php" ).openConnection());
            connection.setDoOutput(true);
            connection.setDoInput(true);

            connection.setRequestMethod("POST");
            // The declared length counts the bytes in the platform default charset, which is also
            // what PrintWriter encodes with, so the body written below must be post exactly as
            // given.
            connection.setFixedLengthStreamingMode(post.getBytes().length);
            connection.setRequestProperty("Content-Type","application/x-www-form-urlencoded");
            connection.setRequestProperty("charset","utf-8");
            PrintWriter pw=new PrintWriter(connection.getOutputStream());
            pw.print(post);
            pw.close();
            String feedback= "";
            Scanner sc=new Scanner(connection.getInputStream());
            while (sc.hasNextLine()) {
                // Lines are joined without separators, so a multi-line reply arrives as one
                // string.
                feedback += sc.nextLine();
            }
            sc.close();
            connection.disconnect();
            return feedback.toString();
        } catch (MalformedURLException e) {
            e.printStackTrace();
            return "Rp1:Mất kết nối!";
        } catch (IOException e) {
            e.printStackTrace();
            return "Rp2:Mất kết nối!";
        }
    }

    @Override
    protected String doInBackground(String... strings) {
        // Callers must pass at least one string; strings[0] is the whole POST body.
        return sendReport(strings[0]);
    }

    @Override
    protected void onPostExecute(String s){
        MainActivity.backupFragment.hienthiketqua_RestoreKV.setText(s);
    }

}
