// Stand-in for RxPermissions (the old getInstance(Context) form). request() emits, on subscribe, whether every
// permission asked for is granted. Missing ones are asked of the user through a headless support Fragment when
// the context is (or wraps) a FragmentActivity; with any other context (the Application) it emits false.
package com.tbruyelle.rxpermissions2;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.subjects.PublishSubject;

public class RxPermissions {
    private final Context context;

    private RxPermissions(Context context) {
        this.context = context;
    }

    public static RxPermissions getInstance(Context context) {
        return new RxPermissions(context);
    }

    public Observable<Boolean> request(final String... permissions) {
        return Observable.defer(new Callable<ObservableSource<Boolean>>() {
            @Override
            public ObservableSource<Boolean> call() {
                List<String> missing = new ArrayList<>();
                for (String p : permissions) {
                    if (ContextCompat.checkSelfPermission(context, p) != PackageManager.PERMISSION_GRANTED) missing.add(p);
                }
                if (missing.isEmpty()) return Observable.just(true);
                Context c = context;
                while (!(c instanceof FragmentActivity) && c instanceof ContextWrapper) c = ((ContextWrapper) c).getBaseContext();
                // With no activity behind the context this emits false without asking the user,
                // whereas the old getInstance(Context) RxPermissions asked through its own
                // ShadowActivity and so worked from any context.
                if (!(c instanceof FragmentActivity)) return Observable.just(false);
                RequestFragment f = new RequestFragment();
                Bundle args = new Bundle();
                args.putStringArray("permissions", missing.toArray(new String[0]));
                f.setArguments(args);
                f.result = PublishSubject.create();
                ((FragmentActivity) c).getSupportFragmentManager().beginTransaction().add(f, "RxPermissions").commitAllowingStateLoss();
                return f.result;
            }
        });
    }

    /** Asks for the permissions once it is attached and emits whether all were granted. */
    public static class RequestFragment extends Fragment {
        PublishSubject<Boolean> result;

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            if (result == null) {
                getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
                return;
            }
            requestPermissions(getArguments().getStringArray("permissions"), 42);
        }

        @Override
        public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
            boolean all = grantResults.length == permissions.length && permissions.length > 0;
            for (int r : grantResults) all &= r == PackageManager.PERMISSION_GRANTED;
            getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
            if (result != null) {
                result.onNext(all);
                result.onComplete();
            }
        }
    }
}
