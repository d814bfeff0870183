package com.lordalio.datahub.ui.interfaces.vmCallbacks.incidents;

import com.lordalio.datahub.datamodel.IncidentsResultData;

public interface OnRefreshIncidentsListListener {
    /**
     * Result data plus a flag telling the listener whether to select the first item.
     */
    void onRefreshIncidentsList(IncidentsResultData incidentsResultData, boolean shouldSelectFirst);
}
