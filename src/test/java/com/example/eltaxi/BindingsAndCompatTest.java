/*
 * Robolectric tests that check generated view bindings against their layouts, the error a binding
 * gives when a view is missing, and that the compat helpers hand values straight through.
 */
package com.example.eltaxi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.fail;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import com.example.eltaxi.databinding.LoginBinding;
import com.example.eltaxi.databinding.MainBinding;
import com.example.eltaxi.databinding.StartSafarBinding;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.textfield.TextInputLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.file.FileSystemException;
import java.nio.file.NoSuchFileException;

import compat.FileExceptionApiHelper;
import compat.ViewApiHelper;

@RunWith(RobolectricTestRunner.class)
public class BindingsAndCompatTest {
    /**
     * The application is wrapped in a MaterialComponents theme, because Material widgets such as
     * TextInputLayout refuse to be created without one.
     */
    private final ContextThemeWrapper context = new ContextThemeWrapper(RuntimeEnvironment.getApplication(),
            com.google.android.material.R.style.Theme_MaterialComponents_Light_NoActionBar);

    @Test
    public void bindingsBindTheirLayoutsViews() {
        LayoutInflater inflater = LayoutInflater.from(context);
        LoginBinding login = LoginBinding.inflate(inflater);
        // assertSame proves each binding field is the very view instance in the inflated tree, not
        // just a view with the same ID.
        assertSame(login.getRoot().findViewById(R.id.phoneInput), login.phoneInput);
        assertSame(login.getRoot().findViewById(R.id.codeInput5), login.codeInput5);
        MainBinding main = MainBinding.inflate(inflater);
        assertSame(main.getRoot().findViewById(R.id.slider), main.slider);
        assertSame(main.getRoot().findViewById(R.id.btnvanet), main.btnvanet);
        StartSafarBinding trip = StartSafarBinding.inflate(inflater);
        assertSame(trip.getRoot().findViewById(R.id.map), trip.map);
        assertSame(trip.getRoot().findViewById(R.id.time_masafat), trip.timeMasafat);
    }

    @Test
    public void bindingNamesTheFirstMissingView() {
        try {
            // An empty FrameLayout holds none of the login views, so bind fails at the first
            // required ID it checks, which is actionButton.
            LoginBinding.bind(new FrameLayout(context));
            fail();
        } catch (NullPointerException expected) {
            // The message carries the missing view's full resource name, in package:id/name form.
            assertEquals("Missing required view with ID: com.example.eltaxi:id/actionButton", expected.getMessage());
        }
    }

    @Test
    public void compatHelpersCallThrough() {
        // Each argument must come back unchanged from the matching getter.
        NoSuchFileException missing = FileExceptionApiHelper.newNoSuchFileException("a.pdf", "b.pdf", "gone");
        assertEquals("a.pdf", missing.getFile());
        assertEquals("b.pdf", missing.getOtherFile());
        assertEquals("gone", missing.getReason());
        FileSystemException single = FileExceptionApiHelper.newFileSystemException("c.pdf");
        assertEquals("c.pdf", single.getFile());
        // The loop exception keeps its single argument as the file.
        assertEquals("d", FileExceptionApiHelper.newFileSystemLoopException("d").getFile());
        AppBarLayout bar = new AppBarLayout(context);
        ColorDrawable foreground = new ColorDrawable(Color.RED);
        bar.setForeground(foreground);
        assertSame(foreground, ViewApiHelper.foreground(bar));
        TextInputLayout input = new TextInputLayout(context);
        // Compared with the platform's own value, because the view assigns the ID and the test
        // does not choose it.
        assertEquals(input.getAutofillId(), ViewApiHelper.autofillId(input));
        // newResourcesLoader needs API 30, so this test runs only on a Robolectric SDK of 30 or
        // higher.
        assertNotNull(ViewApiHelper.newResourcesLoader());
    }
}
