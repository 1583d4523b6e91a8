/*
 * Decides whether a source adapter's application should be quiesced once its initial load
 * finishes, and triggers that quiesce. The constructor reads the QuiesceOnILCompletion property;
 * when it is true, approval is withheld until issueQuiesce runs. issueQuiesce looks up the
 * source's metadata, finds the application it belongs to and requests an IL_QUIESCE state change.
 * The issued flag is set only when that request does not throw, so a later call can retry after a
 * failure. canApproveQuiesce reports whether the adapter has reached that point.
 */
package com.taldadex.il.util;

import com.alrivo.metaRepository.MetadataRepository;
import com.alrivo.metaRepository.MetadataRepositoryUtils;
import com.alrivo.runtime.ActionType;
import com.alrivo.runtime.BaseServer;
import com.alrivo.runtime.Context;
import com.alrivo.runtime.meta.MetaInfo;
import com.alrivo.uuid.UUID;

import java.util.HashMap;
import java.util.Map;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class ILAutoQuiesceUtil {

    private static final Logger logger = LogManager.getLogger(ILAutoQuiesceUtil.class);

    public static final String AUTO_QUIESCE_PROP_KEY = "QuiesceOnILCompletion";

    private boolean autoQuiesceEnabled = false;
    
    private boolean approveQuiesce = true;
    
    private boolean quiesceIssued = false;
    
    private UUID sourceUUID;
    
    public ILAutoQuiesceUtil(Map<String, Object> properties, UUID srcUUID) {
        this.sourceUUID = srcUUID;
        
        // When present, the property must hold a Boolean, and another type such as a String throws
        // ClassCastException; a missing key means disabled, and approval then stays true from the
        // start.
        if((Boolean)properties.getOrDefault(AUTO_QUIESCE_PROP_KEY, false)) {
            this.autoQuiesceEnabled = true;
            this.approveQuiesce = false;
        }
    }
    
    public void issueQuiesce() {
        // Does nothing when disabled, and stops the quiesce from being issued twice.
        if(!this.autoQuiesceEnabled || quiesceIssued) {
            return;
        }

        // Approval is set before the attempt, so it stays granted even if the state change below
        // throws.
        this.approveQuiesce = true;
        try {
            Context ctx = Context.createContext(BaseServer.getBaseServer().sessionID);
            MetaInfo.Source sourceInfo = (MetaInfo.Source) MetadataRepository.getINSTANCE().getMetaObjectByUUID(this.sourceUUID, BaseServer.getBaseServer().sessionID);
            MetaInfo.Flow appInfo = MetadataRepositoryUtils.getAppMetaObjectBelongsTo(sourceInfo);
            logger.info("Issuing quiesce from the source adapter {} for the app {}",
                    sourceInfo.getFullName(), appInfo.getFullName());
            Map<String, Object> params = new HashMap<>();
            params.put("QUIESCE_REASON", "Application auto quiesced after initial load completion");
            ctx.changeApplicationState(ActionType.IL_QUIESCE, appInfo, params);
        } catch (Exception e) {
            logger.error("Exception while attempting to issue quiesce from the adapter : "+ sourceUUID+ ", ignoring it",e);
            return;
        }
        this.quiesceIssued = true;
    }
    
    public boolean isAutoQuiesceEnabled() {
        return this.autoQuiesceEnabled;
    }
    
    public boolean canApproveQuiesce() {
        if(!approveQuiesce) {
            logger.warn("approveQuiesce request received, but adapter {} is still reading. So not approving.", sourceUUID);
        }
        return this.approveQuiesce;
    }
    
    public boolean isQuiesceIssued() {
        return this.quiesceIssued;
    }
}
