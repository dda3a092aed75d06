/*
 * Shows the agent's chat status on the online service tab and opens the chat screen. onCreateView
 * adds a hidden AgentStatusFragment to fl_agent_status, listens to it, and makes this fragment the
 * chat module's router. Tapping the status row shows that fragment and a tap outside its list
 * hides it. Every status change, chosen or reported, rewrites the row's text. A page the chat side
 * asks for opens in CommonWebActivity.
 */
package com.jalsalia.mp.view.fragment;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jalsalia.mp.R;
import com.jalsalia.mp.env.ServerConfig;
import com.jalsalia.mp.view.activity.CommonWebActivity;
import com.synerel.mchat.MChatManager;
import com.synerel.mchat.activities.MChatFlutterActivity;
import com.synerel.mchat.enums.AgentStatusEnum;
import com.synerel.mchat.fragments.AgentStatusFragment;
import com.synerel.mchat.interfaces.AgentStatusListener;
import com.synerel.mchat.interfaces.IRouter;

import java.util.Map;

/**
 * 在线客服: 客服状态和会话入口
 */
public class ServiceFragment extends Fragment implements AgentStatusListener, IRouter {

    private TextView tvAgentStatus;
    private AgentStatusFragment agentStatusFragment;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_service, container, false);
        tvAgentStatus = v.findViewById(R.id.tv_agent_status);
        tvAgentStatus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // agentStatusFragment is read only when the tap happens, and by then onCreateView
                // has created and added it.
                getChildFragmentManager().beginTransaction().show(agentStatusFragment).commit();
            }
        });
        v.findViewById(R.id.tv_open_chat).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getActivity(), MChatFlutterActivity.class);
                // The chat screen receives this route with sdkVersion and appVersion appended, as
                // ChatTest's route check shows.
                intent.putExtra("flutterRoute", "/home?from=mp");
                startActivity(intent);
            }
        });
        // From here on, the chat module's page requests land in gotoSDKOuterPage.
        MChatManager.INSTANCE.setRouter(this);
        agentStatusFragment = new AgentStatusFragment();
        agentStatusFragment.setAgentStatusListener(this);
        // It is added and hidden in one transaction, so the list stays out of sight until the
        // status row is tapped.
        getChildFragmentManager().beginTransaction().add(R.id.fl_agent_status, agentStatusFragment)
                .hide(agentStatusFragment).commit();
        return v;
    }

    @Override
    public void clickStatus(AgentStatusEnum oldStatus, AgentStatusEnum newStatus) {
        showStatus(newStatus);
    }

    @Override
    public void changeToByServer(AgentStatusEnum oldStatus, AgentStatusEnum newStatus) {
        showStatus(newStatus);
    }

    /**
     * The chat module reports changes from its own threads, so the row is updated on the main
     * thread.
     */
    private void showStatus(final AgentStatusEnum status) {
        tvAgentStatus.post(new Runnable() {
            @Override
            public void run() {
                tvAgentStatus.setText(status.getStatusName());
            }
        });
    }

    @Override
    public void onClickListViewOutside() {
        getChildFragmentManager().beginTransaction().hide(agentStatusFragment).commit();
    }

    /**
     * Opens the named page of the app's H5 pages, with the params as its route's query, as the
     * workbench's to-do pages carry theirs.
     */
    @Override
    public void gotoSDKOuterPage(String target, Map<String, ?> params) {
        Intent intent = new Intent(getActivity(), CommonWebActivity.class);
        // The target is appended as it is. For target "/order/detail" with {orderId=SO-7781}, the
        // loop gives "<index url>/order/detail/?orderId=SO-7781".
        String url = ServerConfig.getLocalIndexUrl() + target;
        if (params != null) {
            // The first pair follows "?" or "/?", so a slash always comes before the query. Each
            // later pair follows "&". A null or empty map adds no query.
            String separator = url.endsWith("/") ? "?" : "/?";
            for (Map.Entry<String, ?> param : params.entrySet()) {
                // Keys and values are URI-encoded, and String.valueOf turns a null value into the
                // text null. Pairs come in the map's iteration order.
                url = url + separator + Uri.encode(param.getKey()) + "=" + Uri.encode(String.valueOf(param.getValue()));
                separator = "&";
            }
        }
        intent.putExtra("TAG_URL", url);
        startActivity(intent);
    }
}
