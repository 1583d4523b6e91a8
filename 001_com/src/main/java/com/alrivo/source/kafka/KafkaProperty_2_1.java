/*
 * Works out where reading starts from the property map. It accepts per-partition lists such as
 * "0=15;1=20" for startOffset or startTimestamp. initializeStartOffset picks one mode in order: an
 * offset list, then a timestamp list when startOffset is absent or negative, and otherwise the
 * parent's handling. An IllegalArgumentException from the parent is replaced with a fuller
 * message. Private helpers test presence, non-blank strings and list syntax.
 */
package com.alrivo.source.kafka;

import com.alrivo.source.lib.type.positiontype;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.apache.commons.lang3.StringUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.jetbrains.annotations.NotNull;

public class KafkaProperty_2_1 extends KafkaProperty {
    private static final Logger logger = LogManager.getLogger(KafkaProperty_2_1.class);

    public static final String IDLISTPROPERTYSEPARATOR = ";";
    public static final String IDLISTPROPERTYVALUESEPARATOR = "=";

    public KafkaProperty_2_1(Map<String, Object> mp) {
     super(mp);
    }

    @Override
    public void initializeStartOffset() {
        if (isNotNull("startOffset") && isPartitionIdList("startOffset"))
        {
            String startOffset = (String) propMap.get("startOffset");
            // Keys stay partition id strings and values become ints. For example, "0=15;1=20"
            // gives {"0"=15, "1"=20}. A repeated partition id makes toMap throw
            // IllegalStateException.
            startOffsetPartitionIdListMap = getPartitionIdListMap(startOffset).collect(Collectors.toMap(k -> k.get(0), v -> Integer.parseInt(v.get(1))));
            posType = positiontype.WA_POSITION_OFFSET;
            if(isNotNull("startTimestamp"))
            {
                logger.warn("Position by startOffsetList (" + startOffset + ") and position by timestamp (" + propMap.get("startTimestamp") + ") can not be supported at the same time. kindly note position by timestamp will be ignored.");
                // Nulling the timestamp makes later isNotNull checks treat it as absent.
                propMap.put("startTimestamp", null);
            }
        }
        else if (isStartOffsetLessThanZeroOrNull("startOffset") && isNotNull("startTimestamp") && isPartitionIdList("startTimestamp"))
        {
            String startTimeStamp           = (String) propMap.get("startTimestamp");
            startTimeStampPartitionIdListMap = getPartitionIdListMap(startTimeStamp).collect(Collectors.toMap(k -> k.get(0), v -> v.get(1)));
            posType = positiontype.WA_POSITION_TIMESTAMP;

            // A negative startOffset, such as -1, switches the mode from timestamp to
            // end-of-partition while keeping the timestamp map.
            if (isOffsetLessThanZero("startOffset"))
                posType = positiontype.WA_POSITION_EOF;
        }
        else
        {
            try
            {
                super.initializeStartOffset();
            }
            catch (IllegalArgumentException  ex)
            {
                throw new IllegalArgumentException("Position by startOffset (" + this.positionValue + ") and position by timestamp (" + propMap.get("startTimestamp") + ") can not be supported at the same time. Please specify anyone. Supported values are 0 (beginning of all partition(s)), -1 (End of all partition(s)), or it supports partition it supports reading from multiple partitions with syntax <partitionid1 = offset;\u2026 partitionidn = offset>");
            }
        }
    }

    @NotNull
    private Stream<List<String>> getPartitionIdListMap(String startOffset) {
        // Each entry must contain "=", since callers read index 1 of every split pair.
        return Arrays.asList(startOffset.split(IDLISTPROPERTYSEPARATOR))
                .stream()
                .map(e -> Arrays.asList(e.split(IDLISTPROPERTYVALUESEPARATOR)));
    }

    /**
     * For startOffset, at least one entry must match digits=digits. For startTimestamp, any "=" in
     * the value is enough. Both require a non-blank String value.
     */
    private boolean isPartitionIdList(String property) {
        return isString(property) && (property.equalsIgnoreCase("startTimestamp") && propMap.get(property).toString().contains(IDLISTPROPERTYVALUESEPARATOR) || !Arrays.asList((((String) propMap.get(property)).split(IDLISTPROPERTYSEPARATOR)))
                .stream()
                .noneMatch(e->e.matches("\\d+(" + IDLISTPROPERTYVALUESEPARATOR + ")\\d+")));
    }
    private boolean isString(String property) {
        return isNotNull(property) && propMap.get(property) instanceof String && StringUtils.isNotEmpty(propMap.get(property).toString()) && StringUtils.isNotBlank(propMap.get(property).toString());
    }
    private boolean isNotNull(String propertyName) {
        return !Objects.isNull(propMap.get(propertyName));
    }
    private boolean isStartOffsetLessThanZeroOrNull(String propertyName) {
        return Objects.isNull(propMap.get(propertyName)) || isOffsetLessThanZero(propertyName);
    }
    private boolean isOffsetLessThanZero(String propertyName) {
        // The null check uses the given name, but startOffset is always the value parsed. Every
        // caller passes startOffset, and a non-numeric value throws NumberFormatException.
        return isNotNull(propertyName) && Integer.parseInt(propMap.get("startOffset").toString()) < 0;
    }
}
