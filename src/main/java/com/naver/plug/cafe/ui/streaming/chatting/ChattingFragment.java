/*
 * Shows the presenter's messages in a ListView and forwards sends, likes and long presses to the
 * presenter. The presenter may be attached before or after the view exists and before or after
 * resume; setPresenter and the lifecycle callbacks each check the other side, so onViewReady runs
 * once a view exists and start and stop follow resume and pause. The adapter keeps its own
 * filtered copy of the list, without deleted messages and reactions, and showMessages scrolls to
 * the newest row.
 */
package com.naver.plug.cafe.ui.streaming.chatting;

import android.app.Fragment;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.naver.glink.android.sdk.R;
import com.naver.plug.cafe.api.streaming.ChattingMessage;
import com.naver.plug.cafe.util.SafeClickListener;

import java.util.ArrayList;
import java.util.List;

/**
 * The chat of a stream: its messages, an input with Send, and a Like button. A long press on a
 * message deletes one's own or reports another's. ChattingPresenter drives it.
 */
public class ChattingFragment extends Fragment {
    private static final String ARG_INPUT_HIDDEN = "com.naver.glink.ARG_CHATTING_INPUT_HIDDEN";

    private ChattingPresenter presenter;
    /**
     * Created with the fragment rather than the view, so it outlives a recreated view and is
     * attached again to each new ListView in onViewCreated.
     */
    private final MessagesAdapter adapter = new MessagesAdapter();
    ListView listView;
    EditText input;

    /** inputHidden: the chat is shown without the input row (read only). */
    public static ChattingFragment newInstance(boolean inputHidden) {
        ChattingFragment fragment = new ChattingFragment();
        Bundle args = new Bundle();
        args.putBoolean(ARG_INPUT_HIDDEN, inputHidden);
        fragment.setArguments(args);
        return fragment;
    }

    void setPresenter(ChattingPresenter presenter) {
        this.presenter = presenter;
        // When the view and resume have already happened, their callbacks ran without a presenter,
        // so the presenter is told here instead.
        if (getView() != null) {
            presenter.onViewReady();
            if (isResumed()) {
                presenter.start();
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_chatting, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        listView = view.findViewById(R.id.chatting_list);
        listView.setAdapter(adapter);
        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View itemView, int position, long id) {
                if (presenter != null) {
                    presenter.onMessageLongClick(adapter.getItem(position));
                }
                // Returns true, marking the long press handled even when there is no presenter.
                return true;
            }
        });
        // Without arguments the input row stays visible; hideInput can still hide it afterwards
        // for a closed chat.
        boolean inputHidden = getArguments() != null && getArguments().getBoolean(ARG_INPUT_HIDDEN);
        view.findViewById(R.id.chatting_input_layout).setVisibility(inputHidden ? View.GONE : View.VISIBLE);
        input = view.findViewById(R.id.chatting_input);
        input.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEND) {
                    send();
                    return true;
                }
                // Other editor actions return false, leaving them to the default handling.
                return false;
            }
        });
        view.findViewById(R.id.chatting_send).setOnClickListener(new SafeClickListener() {
            @Override
            public void onSafeClick(View v) {
                send();
            }
        });
        view.findViewById(R.id.chatting_like).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (presenter != null) {
                    presenter.like();
                }
            }
        });
        // Presenter attached before the view: it learns here that the view is ready.
        if (presenter != null) {
            presenter.onViewReady();
        }
    }

    /**
     * Does nothing before the view exists; onViewCreated then sets the row from the argument
     * alone.
     */
    void hideInput() {
        if (getView() != null) {
            getView().findViewById(R.id.chatting_input_layout).setVisibility(View.GONE);
        }
    }

    private void send() {
        // Trimmed, so text of only spaces is not sent and stays in the input.
        String text = input.getText().toString().trim();
        if (presenter != null && !text.isEmpty()) {
            presenter.postMessage(text);
            // Cleared as soon as the post is sent, before the server answers; on failure the
            // presenter only shows a toast.
            input.setText("");
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (presenter != null) {
            presenter.start();
        }
    }

    @Override
    public void onPause() {
        if (presenter != null) {
            // Polling stops on every pause and starts again from onResume.
            presenter.stop();
        }
        super.onPause();
    }

    /** Shows the messages (text ones; reactions are shown by the like animation). */
    void showMessages(List<ChattingMessage> messages) {
        adapter.setMessages(messages);
        // Before the view exists only the adapter is updated, with no scroll; otherwise the list
        // jumps to its last row.
        if (listView != null && adapter.getCount() > 0) {
            listView.setSelection(adapter.getCount() - 1);
        }
    }

    private class MessagesAdapter extends BaseAdapter {
        private final List<ChattingMessage> messages = new ArrayList<>();

        void setMessages(List<ChattingMessage> all) {
            messages.clear();
            for (ChattingMessage message : all) {
                // Example: 10 messages with 3 reactions and 1 deleted text give 6 rows.
                if (!message.deleted && message.getType() != ChattingMessage.MessageType.REACTION) {
                    messages.add(message);
                }
            }
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return messages.size();
        }

        @Override
        public ChattingMessage getItem(int position) {
            return messages.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The position serves as id, so ids shift whenever the filtered list changes.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Rows are recycled: an existing row is refilled rather than inflated again.
            if (convertView == null) {
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_chatting_message, parent, false);
            }
            ChattingMessage message = getItem(position);
            ((TextView) convertView.findViewById(R.id.chatting_nickname)).setText(message.nickName);
            ((TextView) convertView.findViewById(R.id.chatting_contents)).setText(message.contents);
            return convertView;
        }
    }
}
