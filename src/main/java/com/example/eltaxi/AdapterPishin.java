/*
 * Binds each past trip into an itempishin row, loads the driver's photo with Picasso, and draws
 * one trip's receipt as a single PDF page saved in the public Downloads folder. The row's click
 * handler and savePdf share state only through selected. The click stores the tapped trip there
 * before it either saves at once or asks for permission, so savePdf prints the trip that was
 * tapped last, even when it runs later after a grant.
 */
package com.example.eltaxi;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.pdf.PdfDocument;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

/**
 * Rows of past trips. A row's receipt button picks its trip and saves the receipt as a PDF; without
 * the storage permission it asks for it first with request code 1000, whose grant Karbary turns
 * into savePdf().
 */
public class AdapterPishin extends RecyclerView.Adapter<AdapterPishin.ViewHolder> {
    private final ArrayList<Modelpishin> items;
    private final Activity activity;
    /**
     * Last trip whose receipt button was tapped. It is null until the first tap, and savePdf reads
     * it both on a direct save and on the later call after permission is granted.
     */
    private Modelpishin selected;

    public AdapterPishin(ArrayList<Modelpishin> items, Activity activity) {
        this.items = items;
        this.activity = activity;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(activity).inflate(R.layout.itempishin, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        Modelpishin item = items.get(position);
        holder.drivername.setText(item.getDrivername());
        holder.car.setText(item.getDrivercar());
        holder.startaddress.setText("مبدا: " + item.getStartaddress());
        holder.endaddress.setText("مقصد: " + item.getEndaddress());
        // The price is shown as the model's string with a rial suffix and no number formatting.
        holder.price.setText("هزینه سفر: " + item.getPrice() + " ریال");
        holder.datetime.setText(item.getDate() + " " + item.getTime());
        holder.level.setText(item.getLevel());
        // The picture path from the model is appended to a fixed base address, and the avatar
        // drawable shows while the image loads.
        Picasso.get()
                .load("https://rideservice.example/" + item.getDriverpicurl())
                .placeholder(R.drawable.avatar)
                .into(holder.driverpic);
        // The lambda captures this row's item, so a recycled holder gets a fresh listener for its
        // new trip on each bind.
        holder.btnpdf.setOnClickListener(v -> {
            selected = item;
            if (ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    == PackageManager.PERMISSION_GRANTED) {
                savePdf();
            } else {
                ActivityCompat.requestPermissions(activity,
                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1000);
            }
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public void savePdf() {
        PdfDocument document = new PdfDocument();
        // One page of 300 by 320 points, numbered 1. The eight lines below, at 30-point steps, fit
        // with room to spare.
        PdfDocument.Page page = document.startPage(new PdfDocument.PageInfo.Builder(300, 320, 1).create());
        Canvas canvas = page.getCanvas();
        Paint paint = new Paint();
        paint.setTextSize(12);
        String[] lines = {
                "رسید سفر " + selected.getIdsafar(),
                "راننده: " + selected.getDrivername(),
                "خودرو: " + selected.getDrivercar(),
                "مبدا: " + selected.getStartaddress(),
                "مقصد: " + selected.getEndaddress(),
                "هزینه سفر: " + selected.getPrice() + " ریال",
                "تاریخ: " + selected.getDate() + " " + selected.getTime(),
                selected.getLevel()
        };
        // Baselines start at 30 and step by 30, so the eight lines land at 30, 60 and so on up to
        // 240, each 20 points from the left edge.
        float y = 30;
        for (String line : lines) {
            canvas.drawText(line, 20, y, paint);
            y += 30;
        }
        document.finishPage(page);

        File folder = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
        // The result is not checked. If the folder still cannot be used, opening the file below
        // throws an IOException, which the catch turns into a toast.
        folder.mkdirs();
        // Named by trip id, so saving the same trip again overwrites the earlier receipt: trip 42
        // always goes to safar_42.pdf.
        File file = new File(folder, "safar_" + selected.getIdsafar() + ".pdf");
        // Try-with-resources closes the stream on both paths. A write error shows a short toast
        // instead of the saved path.
        try (FileOutputStream out = new FileOutputStream(file)) {
            document.writeTo(out);
            Toast.makeText(activity, "رسید ذخیره شد: " + file.getAbsolutePath(), Toast.LENGTH_LONG).show();
        } catch (IOException e) {
            Toast.makeText(activity, "خطا در ذخیره رسید", Toast.LENGTH_SHORT).show();
        }
        // Closed after the write attempt, whichever way it ended, to release the document's page
        // data.
        document.close();
    }

    /**
     * Holds the row's views, looked up once per inflated row so that binding does no searching.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {
        ImageView driverpic;
        TextView drivername, car, startaddress, endaddress, price, datetime, level;
        Button btnpdf;

        ViewHolder(View itemView) {
            super(itemView);
            driverpic = itemView.findViewById(R.id.driverpic);
            drivername = itemView.findViewById(R.id.drivername);
            car = itemView.findViewById(R.id.car);
            startaddress = itemView.findViewById(R.id.startaddress);
            endaddress = itemView.findViewById(R.id.endaddress);
            price = itemView.findViewById(R.id.price);
            datetime = itemView.findViewById(R.id.datetime);
            level = itemView.findViewById(R.id.level);
            btnpdf = itemView.findViewById(R.id.btnpdf);
        }
    }
}
