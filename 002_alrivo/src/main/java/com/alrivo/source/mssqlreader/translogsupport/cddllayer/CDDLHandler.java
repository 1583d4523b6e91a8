/*
 * Turns DDL change records into type-evolution events by handing the DDL text to a
 * TypeEvolutionManager, and serves as the DDLMetadataProvider that the manager calls back into.
 * Before calling the manager, onDDL saves the DDL's sequence as a source position and the record's
 * table name in fields. getSourcePosition and getFullyQualifiedName return those fields, so they
 * describe the latest DDL, and calls must not overlap. Non-DDL records pass through unchanged. The
 * three setters must run before onDDL; CDdlLayer.init calls them. When the manager reports evolved
 * types, updateTypeEvolutionResult refreshes that table in the metacache provider.
 */
package com.alrivo.source.mssqlreader.translogsupport.cddllayer;

import com.taldadex.Identifier.Identifier;
import com.taldadex.Identifier.IdentifierMetadata;
import com.taldadex.Identifier.TableIdentifier;
import com.taldadex.ddl.lib.TypeEvolutionManager;
import com.taldadex.ddl.lib.dto.DDLProcessResult;
import com.taldadex.ddl.lib.dto.TypeInfo;
import com.taldadex.ddl.lib.exception.DDLIgnoredException;
import com.taldadex.ddl.lib.exception.QuiesceInitiatedException;
import com.taldadex.ddl.lib.interfaces.DDLMetadataProvider;
import com.taldadex.exception.HaltOnDDLException;
import com.alrivo.cdcProcess.CDCRecord;
import com.alrivo.cdcProcess.ColumnInfo;
import com.alrivo.recovery.MSJetSourcePosition;
import com.alrivo.recovery.SourcePosition;
import com.alrivo.runtime.monitor.MonitorEventsCollection;
import com.alrivo.source.lib.enums.SourceCDDLAction;
import com.alrivo.source.mssqlreader.translogsupport.metalayer.MSSqlMetacacheProvider;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class CDDLHandler implements DDLMetadataProvider {
    private static final Logger logger = LogManager.getLogger(CDDLHandler.class);

    private TypeEvolutionManager typeEvolutionManager;


    private MSSqlMetacacheProvider callback;
    private SourcePosition ddlPosition;
    private TableIdentifier fullyQualifiedTableName;
    /**
     * Result of the latest manager call, overwritten by each DDL.
     */
    DDLProcessResult ddlResult;
    IdentifierMetadata metadata = null;
    private boolean isERATableInitialized;


    public CDCRecord onDDL(CDCRecord ddlRecord) throws Exception {

        // Only records whose operation name is DDL, in any case, are processed; all others are
        // returned unchanged.
        if (ddlRecord.operationName != null && ddlRecord.operationName.equalsIgnoreCase("DDL")) {
            // we create start position in-case we need to log the failed ddl event
            String sequence = (String) ddlRecord.metadata.get("SEQUENCE");
            ddlPosition = new MSJetSourcePosition(sequence,sequence,String.valueOf(0));
            // With no identifier on the record, the table name from the previous DDL stays in
            // place.
            if(ddlRecord.fullyQualifiedIdentifier!=null) {
                fullyQualifiedTableName = new TableIdentifier(ddlRecord.fullyQualifiedIdentifier.getPlainName(),metadata);
            }
            String ddlCommand = (String)ddlRecord.metadata.get("DDLCmd");
            logger.debug("Ddl command: " + ddlCommand);
            try{
                // Passes this handler as the metadata provider and the metacache callback as
                // adapter metadata; updateTypeEvolutionResult later casts that adapter metadata
                // back to MSSqlMetacacheProvider.
                ddlResult = typeEvolutionManager.onDDL(this, callback, ddlCommand);
            }
            catch(DDLIgnoredException ddlIgnored){
                logger.info("Ignoring DDL "+ddlCommand+" and event will not be propagated.");
                return null;
            }
            catch(QuiesceInitiatedException qie){
                logger.warn("Quiesce Initiated on DDL "+ddlCommand+" and event will not be propagated.");
                return null;
            }
            catch(HaltOnDDLException e){
                logger.warn("Halt Initiated on DDL "+ddlCommand+" and event will not be propagated.");
                throw e; // we need to propagate the exception
            }
            catch (Exception e) {
                logger.warn("Got exception e on  "+ddlCommand+" and event will not be propagated.Details:"+e.getMessage(),e);
                throw e; // we need to propagate the exception
            }

            // A null result also drops the record.
            if(ddlResult !=null) return fillEvent(ddlResult, ddlCommand, ddlRecord);
            return null;
        }
        else{
            return ddlRecord;
        }


    }

    /**
     * Mutates and returns the same record: the after-image becomes one column at index 0 holding
     * the DDL text, and the result's metadata is merged in, replacing any existing keys with the
     * same name.
     */
    private CDCRecord fillEvent(DDLProcessResult ddlResult, String ddlCommand, CDCRecord ddlRecord) {

        ddlRecord.afterColumnValues = new ColumnInfo[1];
        ddlRecord.afterColumnValues[0] = new ColumnInfo(0, ddlCommand);
        ddlRecord.metadata.putAll(ddlResult.getMetadata());

        ddlRecord.ddltypeInfo = ddlResult.getType();
        return ddlRecord;
    }

    public void setTypeEvolutionManager(TypeEvolutionManager typeEvolutionManager) {
        this.typeEvolutionManager = typeEvolutionManager;
    }



    public void setMSSqlMetacacheProviderCallback(MSSqlMetacacheProvider callback) {
        this.callback = callback;
    }

    public void setMetaCacheProvider(IdentifierMetadata metadata) {
        this.metadata = metadata;

    }

    @Override
    public SourcePosition getSourcePosition() {
        return ddlPosition;
    }

    @Override
    public TableIdentifier getFullyQualifiedName(Object adapterMetadata, TableIdentifier fullyQualifiedTableNameIdentifier) {
        return fullyQualifiedTableName;
    }


    /**
     * Always returns false, so this provider excludes no table or column.
     */
    @Override
    public boolean isExcludedTable(Object adapterMetadata, TableIdentifier fullyQualifiedTableName) {
        return false;
    }

    @Override
    public boolean isExcludedColumn(Object adapterMetadata, TableIdentifier fullyQualifiedTableName, Identifier columnName) {
        return false;
    }

    /**
     * Builds the table identifier with the metadata from setMetaCacheProvider and casts
     * adapterMetadata to MSSqlMetacacheProvider. Any failure, including a failed cast, is rethrown
     * as a RuntimeException that carries only the original exception's text.
     */
    @Override
    public void updateTypeEvolutionResult(Object adapterMetadata, TypeInfo typeInfo,SourceCDDLAction action) {
        try{
            logger.debug("Type Evolved:" + typeInfo+" Action: "+action);
            logger.warn("Type evolved for Table: "+ typeInfo.getTableDef().getFullyQualifiedTableName());

            Identifier tableName = new Identifier(typeInfo.getTableDef().getFullyQualifiedTableName(),metadata);
            MSSqlMetacacheProvider cacheProvider = (MSSqlMetacacheProvider)adapterMetadata;
            cacheProvider.updateLocalCacheForTable(tableName,typeInfo);


        }catch (Exception e){
            RuntimeException exception = new RuntimeException("Error :" + e.toString());
            logger.error(exception.getMessage(),exception);
            throw exception;
        }

    }

    @Override
    public void publishMonitorMetrics(MonitorEventsCollection events) {
        // Does nothing until a manager has been set.
        if(typeEvolutionManager != null)
            typeEvolutionManager.publishMonMetrics(events);
    }




}
