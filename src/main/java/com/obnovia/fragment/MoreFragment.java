/*
 * Builds the "more" menu screen and sends each row tap through one onClick switch on the view id,
 * to a screen, a share chooser or a logout dialog. Sign-in state is the "u_id" string in SFStore:
 * empty means signed out, anything else means signed in. onCreateView uses it to relabel the
 * sign-in and sign-up rows. onClick then picks logout or login, and update or register, by
 * comparing those labels' text, so the labels act as state. The logout dialog's Yes button clears
 * the stored profile keys and puts the labels and icon back, which switches the rows to their
 * signed-out paths.
 */
package com.obnovia.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obnovia.AboutUsActivity;
import com.obnovia.ContactUsActivity;
import com.obnovia.LoginActivity;
import com.obnovia.MyServicesActivity;
import com.obnovia.R;
import com.obnovia.RegistrationActivity;
import com.obnovia.SearchPostCodeActivity;
import com.obnovia.SubmitListingActivity;
import com.obnovia.SupportActivity;
import com.obnovia.UpdateProfileActivity;
import com.obnovia.utils.Constants;
import com.obnovia.utils.SFStore;

public class MoreFragment extends Fragment implements View.OnClickListener
{
    /**
     * The label text is read back in onClick, so every setText on these two views decides which
     * branch a later tap takes.
     */
    private TextView tv_sign_in, tv_sign_up;
    private ImageView iv_sign_in;
    /**
     * Created in onCreateView and used by onClick, so onClick relies on the view having been built
     * first; the logout paths replace it with a new instance.
     */
    private SFStore sfStore;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.fragment_more, container, false);

        sfStore = new SFStore(getActivity());
        iv_sign_in = (ImageView) view.findViewById(R.id.iv_sign_in);

        tv_sign_in = (TextView) view.findViewById(R.id.tv_sign_in);
        tv_sign_up = (TextView) view.findViewById(R.id.tv_sign_up);

        RelativeLayout rel_Submit_A_Listing = (RelativeLayout) view.findViewById(R.id.rel_Submit_A_Listing);
        RelativeLayout rel_support = (RelativeLayout) view.findViewById(R.id.rel_support);
        RelativeLayout rel_sign_in = (RelativeLayout) view.findViewById(R.id.rel_sign_in);
        RelativeLayout rel_sign_up = (RelativeLayout) view.findViewById(R.id.rel_sign_up);
        RelativeLayout rel_about = (RelativeLayout) view.findViewById(R.id.rel_about);
        RelativeLayout rel_contact_us = (RelativeLayout) view.findViewById(R.id.rel_contact_us);
        RelativeLayout rel_share = (RelativeLayout) view.findViewById(R.id.rel_share);
        RelativeLayout rel_postcode = (RelativeLayout) view.findViewById(R.id.rel_postcode);
        RelativeLayout rel_my_services = (RelativeLayout) view.findViewById(R.id.rel_my_services);
        ImageView iv_post_code = (ImageView) view.findViewById(R.id.iv_post_code);

        // The post code icon and the post code row both open the same search screen.
        iv_post_code.setOnClickListener(this);
        rel_Submit_A_Listing.setOnClickListener(this);
        rel_support.setOnClickListener(this);
        rel_sign_in.setOnClickListener(this);
        rel_sign_up.setOnClickListener(this);
        rel_about.setOnClickListener(this);
        rel_contact_us.setOnClickListener(this);
        rel_share.setOnClickListener(this);
        rel_postcode.setOnClickListener(this);
        rel_my_services.setOnClickListener(this);

        // Empty u_id, the default "", means no user, and the views keep what the layout sets; any
        // non-empty id switches both rows and the icon to their signed-in form.
        if(!sfStore.getString("u_id", "").equals(""))
        {
            tv_sign_in.setText(getResources().getString(R.string.Logout));
            iv_sign_in.setImageResource(R.drawable.ic_logout);
            tv_sign_up.setText(getResources().getString(R.string.update_profile));
        }

        return view;
    }

    @Override
    public void onClick(View v)
    {
        int id = v.getId();
        switch (id)
        {
            // Submit listing, support and my services all use the same u_id check; without an id
            // they show the login_first alert and open nothing.
            case R.id.rel_Submit_A_Listing:
                if(!sfStore.getString("u_id", "").equals(""))
                {
                    Intent i = new Intent(getActivity(), SubmitListingActivity.class);
                    startActivity(i);
                }
                else
                {
                    Constants.alert(getActivity().getString(R.string.alert), getActivity().getString(R.string.login_first), getActivity());
                }
                break;

            case R.id.rel_support:
                if(!sfStore.getString("u_id", "").equals(""))
                {
                    Intent i = new Intent(getActivity(), SupportActivity.class);
                    startActivity(i);
                }
                else
                {
                    Constants.alert(getActivity().getString(R.string.alert), getActivity().getString(R.string.login_first), getActivity());
                }
                break;

            case R.id.rel_sign_in:
                // Chooses by the label rather than by u_id, so it follows whatever the row
                // currently shows; trim drops surrounding whitespace before the match. Logout asks
                // for confirmation first, and sign-in opens the login screen with FLAG set to "0".
                if (tv_sign_in.getText().toString().trim().equals(getResources().getString(R.string.Logout)))
                {
                    alert_logout(getResources().getString(R.string.Logout), getResources().getString(R.string.wnt_logout), getActivity());
                }
                else
                {
                    Intent i = new Intent(getActivity(), LoginActivity.class);
                    i.putExtra("FLAG", "0");
                    startActivity(i);
                }
                break;

            case R.id.rel_sign_up:

                // Same label-based choice: the update_profile label opens profile editing, and any
                // other text opens registration.
                if (tv_sign_up.getText().toString().trim().equals(getResources().getString(R.string.update_profile)))
                {
                    Intent i = new Intent(getActivity(), UpdateProfileActivity.class);
                    startActivity(i);
                }
                else
                {
                    Intent i = new Intent(getActivity(), RegistrationActivity.class);
                    // Tags the registration screen's origin as this menu.
                    i.putExtra("From", "moreScreen");
                    startActivity(i);
                }

                break;

            case R.id.rel_about:
                Intent i = new Intent(getActivity(), AboutUsActivity.class);
                startActivity(i);
                break;

            case R.id.rel_contact_us:
                startActivity(new Intent(getActivity(), ContactUsActivity.class));
                break;

            case R.id.rel_share:
                shareApp();
                break;

            case R.id.rel_postcode:
                startActivity(new Intent(getActivity(), SearchPostCodeActivity.class));
                break;

            case R.id.rel_my_services:
                if(!sfStore.getString("u_id", "").equals(""))
                {
                    startActivity(new Intent(getActivity(), MyServicesActivity.class));
                }
                else
                {
                    Constants.alert(getActivity().getString(R.string.alert), getActivity().getString(R.string.login_first), getActivity());
                }
                break;

            case R.id.iv_post_code:
                startActivity(new Intent(getActivity(), SearchPostCodeActivity.class));
                break;
        }
    }


    private void shareApp()
    {
        // The shared text is the app name, a blank line, then the store listing address;
        // createChooser shows a picker every time instead of going to a default app.
        String text = getResources().getString(R.string.app_name);
        Log.e("TAG ", "Share Pressed.....");
        Intent shareIntent = new Intent();
        shareIntent.setAction(Intent.ACTION_SEND);
        shareIntent.putExtra(Intent.EXTRA_TEXT, text + "\n\n" + "https://play.google.com/store/apps/details?id=com.obnovia");
        shareIntent.setType("text/plain");
        startActivity(Intent.createChooser(shareIntent, "Share..."));
    }


    /**
     * Dismisses the given dialog only when it is non-null and showing, then clears the stored u_id
     * and sets the row label back to sign in.
     */
    public void changeToSignIn(Dialog myDialog)
    {
        if(myDialog != null && myDialog.isShowing())
        {
            myDialog.dismiss();
        }

        sfStore = new SFStore(getActivity());
        sfStore.setString("u_id", "");
        tv_sign_in.setText(getResources().getString(R.string.Sign_in));
    }


    /**
     * Shows a Yes/No logout confirmation built from the custom_alert layout. mContext must be an
     * Activity because of the cast below; any failure while building it, including a missing view
     * id, is caught and printed, and no dialog appears.
     */
    public void alert_logout(String p_str_title, String p_str_sub_text, Context mContext)
    {
        try
        {
            final Dialog myDialog = new Dialog(mContext, android.R.style.Theme_Dialog);
            ((Activity) mContext).getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            // requestWindowFeature has to come before setContentView, or the platform throws.
            myDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View view = inflater.inflate(R.layout.custom_alert, null);
            myDialog.setContentView(view);
            // A transparent window background lets the layout's own shape show instead of the
            // theme's frame.
            myDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            myDialog.getWindow().setLayout(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);

            // Cancelable is true, but the key listener below consumes Back, and outside touches
            // are off, so in practice only the two buttons close it.
            myDialog.show();
            myDialog.setCancelable(true);
            myDialog.setCanceledOnTouchOutside(false);

            Button btn_cancel = (Button) myDialog.findViewById(R.id.btn_cancel);
            // The cancel button is shown and the divider view hidden explicitly, so this dialog
            // does not depend on how the shared layout sets them.
            btn_cancel.setVisibility(View.VISIBLE);
            Button btn_ok = (Button) myDialog.findViewById(R.id.btn_ok);
            TextView tv_subtext = (TextView) myDialog.findViewById(R.id.tv_subtext);
            TextView tv_title = (TextView) myDialog.findViewById(R.id.tv_title);
            View view1 = myDialog.findViewById(R.id.view);
            view1.setVisibility(View.GONE);

            tv_title.setText(p_str_title);
            tv_subtext.setText(p_str_sub_text);
            btn_ok.setText(mContext.getResources().getString(R.string.Yes));
            btn_cancel.setText(mContext.getResources().getString(R.string.No));

            btn_ok.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    // Yes clears the six stored profile keys to "", then resets both labels and
                    // the icon so the next taps take the login and registration paths, and closes
                    // the dialog last.
                    sfStore = new SFStore(getActivity());
                    sfStore.setString("u_id", "");
                    sfStore.setString("l_name", "");
                    sfStore.setString("email_id", "");
                    sfStore.setString("f_name", "");
                    sfStore.setString("phone_no", "");
                    sfStore.setString("profile_image", "");
                    tv_sign_in.setText(getResources().getString(R.string.Sign_in));
                    tv_sign_up.setText(getResources().getString(R.string.Sign_up));
                    iv_sign_in.setImageResource(R.drawable.ic_sign_in);
                    myDialog.dismiss();
                }
            });

            btn_cancel.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    myDialog.dismiss();
                }
            });

            // Consume every key so the dialog can only be closed with its buttons
            myDialog.setOnKeyListener(new DialogInterface.OnKeyListener()
            {
                @Override
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event)
                {
                    return true;
                }
            });
        }
        catch (Exception e)
        {
            // Errors are only printed, and the user stays signed in.
            e.printStackTrace();
        }
    }
}
