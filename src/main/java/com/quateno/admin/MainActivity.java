/*
 * Launcher activity that puts the AllCategories fragment in the content area and lets it set the
 * action bar title through Interfaces.changeTitle.
 */
package com.quateno.admin;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;

import com.quateno.admin.util.Interfaces;

/**
 * The launcher: hosts the store front and opens the about screen from its menu.
 */
public class MainActivity extends AppCompatActivity implements Interfaces.changeTitle {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // On recreation the fragment manager restores the fragment itself, so adding it again
        // would stack a second copy.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(android.R.id.content, AllCategories.newInstance()).commit();
        }
    }

    @Override
    public void setTitle(String title, int leftIcon, int rightIcon) {
        // The icon arguments are ignored; only the title is shown.
        getSupportActionBar().setTitle(title);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.about_us) {
            startActivity(new Intent(this, AboutUs.class));
            // Returning true marks the item as handled.
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
