/*
 * Lists the family's members while the tab is resumed. Each resume first shows the members the
 * family plugin holds, then starts an UpdateFamilyMembers task. On success its callback reloads
 * the list; on failure it shows the error as a toast. Loads run on an io thread through the single
 * loading Disposable, which each new load and each pause dispose.
 */
package com.gallavio.android.activities;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.gallavio.android.adapters.MemberAdapter;
import com.gallavio.android.controller.AndroidFamilyAsyncTasks;
import com.gallavio.androidsync.R;
import com.gallavio.client.controller.Controller;
import com.gallavio.client.entity.Member;
import com.gallavio.util.RXUtils;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.List;

/**
 * The family hub's members tab: the family's members as last read, read again from the server
 * each time the tab is shown.
 */
public class FamilyMembersFragment extends Fragment implements AndroidFamilyAsyncTasks.FamilyOperationCallback {

    private ListView membersList;
    private Disposable loading;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.frafamilytab, container, false);
        membersList = view.findViewById(R.id.familytab_list);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        showMembers();
        // Started after the stored members are shown, so the list fills at once and is replaced
        // when the success callback reloads it.
        new AndroidFamilyAsyncTasks.UpdateFamilyMembers(requireContext(), this).execute();
    }

    @Override
    public void onPause() {
        if (loading != null) {
            loading.dispose();
        }
        super.onPause();
    }

    @Override
    public void onFamilyOperationSuccess() {
        // Pausing does not cancel the task, so its callback can arrive after the tab has gone;
        // this check skips the reload then.
        if (isResumed()) {
            showMembers();
        }
    }

    @Override
    public void onFamilyOperationFailure(String errorMessage) {
        if (isResumed()) {
            Toast.makeText(requireContext(), errorMessage, Toast.LENGTH_SHORT).show();
        }
    }

    private void showMembers() {
        // Disposing the earlier load means only the latest result reaches the adapter.
        if (loading != null) {
            loading.dispose();
        }
        loading = Single.<List<Member>>fromCallable(() -> Controller.getInstance().getRefreshablePluginManager()
                        .getFamilyPlugin().getFamilyMembers().getMembers())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(members -> membersList.setAdapter(new MemberAdapter(members, getFamilyId(members))),
                        RXUtils.LOG_ERROR);
    }

    private static String getFamilyId(List<Member> members) {
        // The first member's group id stands for the whole family. An empty list gives a null id.
        return members.isEmpty() ? null : String.valueOf(members.get(0).getGroupId());
    }
}
