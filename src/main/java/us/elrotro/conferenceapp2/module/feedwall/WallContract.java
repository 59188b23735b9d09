/*
 * Pairs the feed wall view with its presenter. The presenter is attached to and detached from the
 * view around its lifetime. It loads pages with getFeedWall and fetches authors with getUserData,
 * and the view receives threads and users back through its own callbacks.
 */
package us.elrotro.conferenceapp2.module.feedwall;

import java.util.List;

import us.elrotro.conferenceapp2.module.feedwall.model.WallThread;
import us.elrotro.conferenceapp2.module.gamifications.common.response.UserResponse;

/**
 * The feed wall screen and the presenter that loads its pages.
 */
public interface WallContract {

    interface View {
        void showFeedWallThreads(List<WallThread> threadList);

        void showMessage();

        void setUser(List<WallThread> threadList);

        void getUserData(List<WallThread> threadList);

        void setUserFromServer(List<UserResponse> userList, List<WallThread> threadList);

        void scroollToPossition();
    }

    interface Presenter {
        void attachView(View view);

        void detachView();

        void getFeedWall(int lastId, int limit, int feedId);

        void getUserData(List<String> usersId, List<WallThread> wallThreadList);
    }
}
