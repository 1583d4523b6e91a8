/*
 * Asks the server to move a source's owning application into the initial-load quiesce state once a
 * source adapter finishes its initial load. It resolves the source's metadata by UUID, climbs to
 * the application that owns it, and passes a reason string to the context's state change; any
 * failure is only logged.
 */
package com.alrivo.source.lib.utils;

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

public class QuiesceUtility
{
  private static Logger logger = LogManager.getLogger(QuiesceUtility.class);

  public static void issueQuiesce(UUID sourceUUID, String sourceName)
  {
    try {
      // The context and the metadata lookup both use the base server's session, so the state
      // change runs under that session.
      Context context = Context.createContext(BaseServer.getBaseServer().sessionID);
      MetaInfo.Source sourceInfo = (MetaInfo.Source)MetadataRepository.getINSTANCE().getMetaObjectByUUID(sourceUUID, BaseServer.getBaseServer().sessionID);
      // The quiesce targets the whole application that owns the source, not the source alone.
      MetaInfo.Flow appInfo = MetadataRepositoryUtils.getAppMetaObjectBelongsTo(sourceInfo);
      if (logger.isInfoEnabled()) {
        logger.info(String.format("Issuing auto quiesce from the Source Adapter %s for the application %s after Initial Load Completion", new Object[] { sourceInfo.getFullName(), appInfo.getFullName() }));
      }
      // The reason travels in the params map under the QUIESCE_REASON key for the state change to
      // record.
      Map<String, Object> params = new HashMap();
      params.put("QUIESCE_REASON", "Application auto quiesced after initial load completion");
      context.changeApplicationState(ActionType.IL_QUIESCE, appInfo, params);
    }
    catch (Exception e) {
      // Errors, including a failed lookup, are swallowed here so the adapter's caller keeps
      // running; the name passed in is used because the metadata may not have resolved.
      logger.error(String.format("Failure in issuing auto quiesce for the application from the adapter %s, please try quiescing manually. Cause: {}", new Object[] { sourceName }), e.getMessage());
    }
  }
}
