/*
 * Shows one Moot board page, built from a single community-info request made in refresh().
 * showCommunity() splits the lounge's boards into the current board, which supplies the title and
 * the write button's visibility, and the other boards, which fill the boards list. It then loads
 * the posts of the chosen board into the posts list. The boards field and boardsAdapter are filled
 * together, so a tapped row's position indexes both. The page reloads when it first appears and on
 * each ArticlePostedEvent from the bus.
 */
package com.naver.plug.moot.ui.articles;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.naver.glink.android.sdk.R;
import com.naver.plug.cafe.api.requests.ApiRequests;
import com.naver.plug.cafe.ui.parent.PlugFragmentView;
import com.naver.plug.cafe.ui.tabs.TabsHelper;
import com.naver.plug.cafe.ui.write.model.WritingArticle;
import com.naver.plug.cafe.util.SafeClickListener;
import com.naver.plug.core.api.PlugError;
import com.naver.plug.core.api.Response;
import com.naver.plug.core.api.request.RequestListener;
import com.naver.plug.moot.api.request.MootApi;
import com.naver.plug.moot.api.response.MootResponses;
import com.naver.plug.moot.model.Post.Post;
import com.naver.plug.moot.ui.write.MootWriteFragmentView;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.List;

/**
 * A Moot board page: the board's name (menu 0: the whole lounge), its posts (menu 0: the first
 * board's), each of which opens the post, the lounge's boards, each of
 * which opens its own board page, and a write button on a board that takes posts.
 */
public class MootArticlesFragmentView extends PlugFragmentView {

    private int menuId;
    private boolean backButtonShown;
    private TextView titleText;
    private View writeButton;
    private ArrayAdapter<String> boardsAdapter;
    private ArrayAdapter<Post> postsAdapter;
    /**
     * Kept in the same order as boardsAdapter's names, so a tapped row's position picks its Board
     * here; the two must always be cleared and added to together.
     */
    private final List<MootResponses.MootCommunityInfo.Board> boards = new ArrayList<>();

    public MootArticlesFragmentView(Context context) {
        super(context);
    }

    /**
     * The argument keys must match the ones onCreate reads back, and the arguments must be set
     * before onCreate runs.
     */
    public static MootArticlesFragmentView newInstance(Context context, int menuId, boolean backButtonShown) {
        Bundle args = new Bundle();
        args.putInt("com.naver.glink.ARG_MENU_ID", menuId);
        args.putBoolean("com.naver.glink.ARG_BACK_BUTTON", backButtonShown);
        MootArticlesFragmentView fragmentView = new MootArticlesFragmentView(context);
        fragmentView.setArguments(args);
        return fragmentView;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments menuId stays 0, which means the whole lounge, and the back button
        // stays hidden.
        if (getArguments() != null) {
            menuId = getArguments().getInt("com.naver.glink.ARG_MENU_ID");
            backButtonShown = getArguments().getBoolean("com.naver.glink.ARG_BACK_BUTTON");
        }
    }

    @SuppressLint("InflateParams")
    @Override
    public View onCreateView(LayoutInflater inflater) {
        return inflater.inflate(R.layout.fragment_moot_articles, null, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        titleText = view.findViewById(R.id.moot_articles_title);
        writeButton = view.findViewById(R.id.moot_articles_write);
        View backButton = view.findViewById(R.id.moot_articles_back);
        // Sub-board pages opened from the boards list pass true here; the lounge's main tab passes
        // false.
        backButton.setVisibility(backButtonShown ? View.VISIBLE : View.GONE);
        backButton.setOnClickListener(new SafeClickListener() {
            @Override
            public void onSafeClick(View v) {
                TabsHelper.popBack();
            }
        });
        writeButton.setOnClickListener(new SafeClickListener() {
            @Override
            public void onSafeClick(View v) {
                // The new post goes to this page's board; with menuId 0 that is the lounge-wide
                // menu id.
                TabsHelper.openWrite(WritingArticle.forMenu(menuId));
            }
        });

        ListView boardsList = view.findViewById(R.id.moot_articles_boards);
        // The adapter holds plain board names, so the Board objects themselves live in the
        // parallel boards list.
        boardsAdapter = new ArrayAdapter<>(getContext(), R.layout.item_search_result, R.id.search_result_subject);
        boardsList.setAdapter(boardsAdapter);
        boardsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
                // Relies on boards and boardsAdapter sharing positions; the board number is
                // narrowed to int for the tab helper.
                TabsHelper.openArticles((int) boards.get(position).boardNo, true, false);
            }
        });

        ListView postsList = view.findViewById(R.id.moot_articles_posts);
        // super.getView fills R.id.title from the Post's toString, so the title is overwritten
        // here along with the author and comment count.
        postsAdapter = new ArrayAdapter<Post>(getContext(), R.layout.item_article, R.id.title) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View row = super.getView(position, convertView, parent);
                Post post = getItem(position);
                ((TextView) row.findViewById(R.id.title)).setText(post.getTitle());
                ((TextView) row.findViewById(R.id.writer_nickname)).setText(post.getAuthor().getNickname());
                ((TextView) row.findViewById(R.id.comment_count)).setText(String.valueOf(post.getCommentCount()));
                // Moot posts fill none of these, and rows can be reused views, so they are hidden
                // on every bind.
                row.findViewById(R.id.movie_icon).setVisibility(View.GONE);
                row.findViewById(R.id.gif_icon).setVisibility(View.GONE);
                row.findViewById(R.id.thumbnail_layout).setVisibility(View.GONE);
                return row;
            }
        };
        postsList.setAdapter(postsAdapter);
        postsList.setOnItemClickListener((parent, itemView, position, id) -> TabsHelper.openArticle((int) postsAdapter.getItem(position).getPostNo()));
        // Runs last because showCommunity writes to titleText, writeButton and both adapters,
        // which must exist first.
        refresh();
    }

    @Override
    public void refresh() {
        // The response is cast to the Moot community type; a failure replaces the title with the
        // error text.
        ApiRequests.requestCommunityInfo(getContext(), new RequestListener<Response>() {
            @Override
            public void onSuccess(@NonNull Response response) {
                showCommunity((MootResponses.MootCommunityInfo) response);
            }

            @Override
            public void onFailure(@NonNull PlugError error) {
                titleText.setText(error.errorMessage);
            }
        });
    }

    @Subscribe
    public void onArticlePosted(MootWriteFragmentView.ArticlePostedEvent event) {
        // Any posted article reloads the whole page, whatever board the event names.
        refresh();
    }

    private void showCommunity(MootResponses.MootCommunityInfo info) {
        // Starts from the lounge name (empty when there is no lounge); a matching board below
        // replaces it.
        titleText.setText(info.lounge == null ? "" : info.lounge.name);
        // Hidden by default, so it shows only when a board matching menuId is found and is
        // writable.
        writeButton.setVisibility(View.GONE);
        // The list and the adapter are cleared together so their positions stay aligned after a
        // reload.
        boards.clear();
        boardsAdapter.clear();
        for (MootResponses.MootCommunityInfo.Board board : info.boards) {
            // The current board names the page instead of being listed. For example, with menuId 5
            // and boards 3, 5 and 7, the title is board 5's name and the list shows 3 and 7. With
            // menuId 0 no board normally matches, so every board is listed.
            if (board.boardNo == menuId) {
                titleText.setText(board.name);
                writeButton.setVisibility(board.writable ? View.VISIBLE : View.GONE);
            } else {
                boards.add(board);
                boardsAdapter.add(board.name);
            }
        }
        // Posts load only when there is at least one board. The board is menuId, or the first
        // board when menuId is 0: with boards 3 and 5 that is board 3.
        if (!info.boards.isEmpty()) {
            MootApi.getPosts(info.lounge.loungeNo, menuId != 0 ? menuId : info.boards.get(0).boardNo, response -> {
                // Clearing before adding replaces the rows instead of appending a second copy on
                // each reload.
                postsAdapter.clear();
                postsAdapter.addAll(response.data);
            }, error -> titleText.setText(error.errorMessage));
        }
    }
}
