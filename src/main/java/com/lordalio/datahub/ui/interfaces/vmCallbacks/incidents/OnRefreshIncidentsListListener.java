package com.lordalio.datahub.ui.interfaces.vmCallbacks.incidents;

import com.lordalio.datahub.datamodel.IncidentsResultData;

public interface OnRefreshIncidentsListListener {
    /**
     * Result data plus a flag telling the listener whether to show its loader while it reloads.
     */
    void onRefreshIncidentsList(IncidentsResultData incidentsResultData, boolean showLoading);
}
