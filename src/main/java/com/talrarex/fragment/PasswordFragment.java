/*
 * Password screen for the lock screen. It inflates a layout with a password field and an unlock
 * button. On each click it compares the typed text with the lock password read through
 * ContentProviderImpl. A match sends the MainActivity.UNLOCK broadcast and finishes the host
 * activity. Any other entry only shows a short wrong-password toast.
 */
package com.talrarex.fragment;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Toast;

import com.talrarex.unlock.MainActivity;
import com.talrarex.unlock.R;
import com.talrarex.utils.ContentProviderImpl;

public class PasswordFragment extends Fragment {
    private EditText mPassword;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_password, container, false);
        mPassword = view.findViewById(R.id.et_password);
        view.findViewById(R.id.btn_unlock).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String passwd = mPassword.getText().toString();
                // The empty check runs first, so an empty entry never unlocks, whatever is stored.
                // A null stored password never matches either, because equals(null) is false. The
                // stored password is looked up again on every click.
                if (!passwd.isEmpty() && passwd.equals(ContentProviderImpl.getLockPasswd(getActivity()))) {
                    Intent intent = new Intent();
                    intent.setAction(MainActivity.UNLOCK);
                    getActivity().sendBroadcast(intent);
                    // Finishing the host activity, not just removing this fragment, is what closes
                    // the lock screen after the unlock broadcast.
                    getActivity().finish();
                } else {
                    Toast.makeText(getActivity(), R.string.password_wrong, Toast.LENGTH_SHORT).show();
                }
            }
        });
        return view;
    }
}
