/*
 * Holds the active view managers and routes UI events to them. Each dispatch method walks the list
 * in order and calls the matching callback on every manager that implements the related listener
 * interface, skipping the rest. A manager takes part in a broadcast only by implementing that
 * interface, so there is no separate registration step. Lookup and removal by class let callers
 * query or drop managers of a given type, and the parent id check separates instances of one type
 * that sit in different containers.
 */
package com.lordalio.datahub.ui.ViewManagers;

import android.view.View;

import com.lordalio.datahub.common.NavigationMenuItem;
import com.lordalio.datahub.datamodel.IncidentsResultData;
import com.lordalio.datahub.datamodel.NotificationResultData;
import com.lordalio.datahub.ui.interfaces.vmCallbacks.chat.OnAddChatListListener;
import com.lordalio.datahub.ui.interfaces.vmCallbacks.chat.OnRefreshChatRoomListListener;
import com.lordalio.datahub.ui.interfaces.vmCallbacks.crop.OnImageCropListener;
import com.lordalio.datahub.ui.interfaces.vmCallbacks.dashboard.OnAttachmentsMenuListener;
import com.lordalio.datahub.ui.interfaces.vmCallbacks.dashboard.OnPanelSlideListener;
import com.lordalio.datahub.ui.interfaces.vmCallbacks.dashboard.OnTabSelectedListener;
import com.lordalio.datahub.ui.interfaces.vmCallbacks.incidents.OnRefreshIncidentsListListener;
import com.lordalio.datahub.ui.interfaces.vmCallbacks.language.OnChangeLanguageListener;
import com.lordalio.datahub.ui.interfaces.vmCallbacks.navigation.OnDrawSaveMenuButtonClick;
import com.lordalio.datahub.ui.interfaces.vmCallbacks.navigation.OnDrawerOpened;
import com.lordalio.datahub.ui.interfaces.vmCallbacks.navigation.OnNavigationMenuButtonClick;
import com.lordalio.datahub.ui.interfaces.vmCallbacks.navigation.OnNavigationMenuItemSelected;
import com.lordalio.datahub.ui.interfaces.vmCallbacks.navigation.OnNavigationNotificationCount;
import com.lordalio.datahub.ui.interfaces.vmCallbacks.navigation.OnNavigationToolbarCount;
import com.lordalio.datahub.ui.interfaces.vmCallbacks.notification.OnUpdateNotificationListListener;

import java.util.ArrayList;

/**
 * Dispatch uses the list iterator, so a callback that adds or removes managers during a broadcast
 * makes ArrayList throw ConcurrentModificationException.
 */
public class ViewManagerList extends ArrayList<ViewManagerBase> {

    //Gets all item instance of interface X
    public <T> ArrayList<T> getManagersByType(Class<T> clas) {
        // Results keep list order; when nothing matches, an empty list is returned, not null.
        ArrayList<T> managers = new ArrayList<>();
        for (ViewManagerBase vm : this) {
            if (clas.isInstance(vm)) {
                // The unchecked cast cannot fail, because isInstance was checked just before it.
                managers.add((T) vm);
            }
        }
        return managers;
    }

    /**
     * Overloads ArrayList.contains(Object); a Class argument bounded by ViewManagerBase selects
     * this version, which also matches subclasses.
     */
    public <T extends ViewManagerBase> boolean contains(Class<T> clas) {
        for (ViewManagerBase vm : this) {
            if (clas.isInstance(vm)) {
                return true;
            }
        }

        return false;
    }

    public <T extends ViewManagerBase> boolean containsParentId(Class<T> clas, int parentId) {
        for (ViewManagerBase vm : this) {
            // Both the type and the container id must match; a manager of the right type in
            // another container does not count.
            if (clas.isInstance(vm) && vm._parentResId == parentId) {
                return true;
            }
        }

        return false;
    }

    public <T extends ViewManagerBase> void remove(Class<T> clas) {
        // Iterating backwards means removing index i never shifts an element still to be checked;
        // with matches at 1 and 2 of three, index 2 is removed first, then 1.
        for (int i = size() - 1; i >= 0; i--) {
            // i is an int, so this calls ArrayList.remove(int) by index rather than
            // remove(Object).
            if (clas.isInstance(get(i))) this.remove(i);
        }
    }

    /**
     * A manager that implements several listener interfaces receives each matching broadcast
     * separately.
     */
    public void onNavigationButtonClick() {
        for (ViewManagerBase vm : this) {
            if (vm instanceof OnNavigationMenuButtonClick) {
                OnNavigationMenuButtonClick vmListener = (OnNavigationMenuButtonClick) vm;
                vmListener.onNavigationButtonClick();
            }
        }
    }

    /**
     * Every matching manager receives the same item object.
     */
    public void onNavigationMenuItemSelected(NavigationMenuItem item) {
        for (ViewManagerBase vm : this) {
            if (vm instanceof OnNavigationMenuItemSelected) {
                OnNavigationMenuItemSelected vmListener = (OnNavigationMenuItemSelected) vm;
                vmListener.onNavigationMenuItemSelected(item);
            }
        }
    }

    /**
     * The opened drawer's view is handed unchanged to each listener.
     */
    public void onDrawerOpened(View view) {
        for (ViewManagerBase vm : this) {
            if (vm instanceof OnDrawerOpened) {
                OnDrawerOpened vmListener = (OnDrawerOpened) vm;
                vmListener.onDrawerOpened(view);
            }
        }
    }

    /**
     * Carries no values; when fired from ViewManagerBase, the new count is already stored in
     * Constants.ChatCount or Constants.NotificationCount.
     */
    public void onNavigationToolbarCount() {
        for (ViewManagerBase vm : this) {
            if (vm instanceof OnNavigationToolbarCount) {
                OnNavigationToolbarCount vmListener = (OnNavigationToolbarCount) vm;
                vmListener.onToolbarCountChanges();
            }
        }
    }

    /**
     * The chat and notification counts are passed through unchanged.
     */
    public void onNavigationNotificationCount(int chatCount, int notificationCount) {
        for (ViewManagerBase vm : this) {
            if (vm instanceof OnNavigationNotificationCount) {
                ((OnNavigationNotificationCount) vm).onNotificationCountChanges(chatCount, notificationCount);
            }
        }
    }

    public void onDrawSaveMenuButtonClick() {
        for (ViewManagerBase vm : this) {
            if (vm instanceof OnDrawSaveMenuButtonClick) {
                OnDrawSaveMenuButtonClick vmListener = (OnDrawSaveMenuButtonClick) vm;
                vmListener.onDrawSaveMenuButtonClick();
            }
        }
    }

    /**
     * Several dispatchers here end in Listener while the interface method has a different name, as
     * with onCrop here.
     */
    public void onImageCropListener() {
        for (ViewManagerBase vm : this) {
            if (vm instanceof OnImageCropListener) {
                OnImageCropListener vmListener = (OnImageCropListener) vm;
                vmListener.onCrop();
            }
        }
    }

    /**
     * All three arguments pass unchanged to each listening manager.
     */
    public void onUpdateNotificationListListener(NotificationResultData resultData, boolean showLoading, boolean isFcmNotification) {
        for (ViewManagerBase vm : this) {
            if (vm instanceof OnUpdateNotificationListListener) {
                OnUpdateNotificationListListener vmListener = (OnUpdateNotificationListListener) vm;
                vmListener.onUpdateNotificationList(resultData, showLoading, isFcmNotification);
            }
        }
    }

    public void onRefreshChatRoomListListener(NotificationResultData resultData, boolean showLoading) {
        for (ViewManagerBase vm : this) {
            if (vm instanceof OnRefreshChatRoomListListener) {
                OnRefreshChatRoomListListener vmListener = (OnRefreshChatRoomListListener) vm;
                vmListener.onRefreshChatRoomList(resultData, showLoading);
            }
        }
    }

    /**
     * reloadChat is passed through as given; this list does not act on it.
     */
    public void onAddChatListListener(NotificationResultData resultData, boolean reloadChat) {
        for (ViewManagerBase vm : this) {
            if (vm instanceof OnAddChatListListener) {
                OnAddChatListListener vmListener = (OnAddChatListListener) vm;
                vmListener.onAddChatList(resultData, reloadChat);
            }
        }
    }

    /**
     * The position is forwarded as given, with no range check.
     */
    public void onAttachmentsMenuListener(View view, int position) {
        for (ViewManagerBase vm : this) {
            if (vm instanceof OnAttachmentsMenuListener) {
                OnAttachmentsMenuListener vmListener = (OnAttachmentsMenuListener) vm;
                vmListener.onAttachmentsMenuClick(view, position);
            }
        }
    }

    /**
     * The tab index is forwarded without checking that it is in range.
     */
    public void onTabSelectedListener(int tabIndex) {
        for (ViewManagerBase vm : this) {
            if (vm instanceof OnTabSelectedListener) {
                OnTabSelectedListener vmListener = (OnTabSelectedListener) vm;
                vmListener.onTabSelected(tabIndex);
            }
        }
    }

    /**
     * percentOfOpen is forwarded without clamping to any range.
     */
    public void onPanelSlideListener(float percentOfOpen) {
        for (ViewManagerBase vm : this) {
            if (vm instanceof OnPanelSlideListener) {
                OnPanelSlideListener vmListener = (OnPanelSlideListener) vm;
                vmListener.onPanelSlide(percentOfOpen);
            }
        }
    }

    public void onRefreshIncidentsListListener(IncidentsResultData resultData, boolean showLoading) {
        for (ViewManagerBase vm : this) {
            if (vm instanceof OnRefreshIncidentsListListener) {
                OnRefreshIncidentsListListener vmListener = (OnRefreshIncidentsListListener) vm;
                vmListener.onRefreshIncidentsList(resultData, showLoading);
            }
        }
    }

    /**
     * The interface callback takes no arguments, so listeners receive no language value from this
     * call.
     */
    public void onChangeLanguageListener() {
        for (ViewManagerBase vm : this) {
            if (vm instanceof OnChangeLanguageListener) {
                OnChangeLanguageListener vmListener = (OnChangeLanguageListener) vm;
                vmListener.onChangeLanguage();
            }
        }
    }
}
