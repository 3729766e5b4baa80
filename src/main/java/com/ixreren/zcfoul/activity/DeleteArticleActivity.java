/*
 * Shows the delete-article layout and has no other logic.
 */
package com.ixreren.zcfoul.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.ixreren.zcfoul.R;

public class DeleteArticleActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_delete_article);
    }
}
