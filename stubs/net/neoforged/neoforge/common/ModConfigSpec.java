// Stand-in for NeoForge's ModConfigSpec, backed by a TOML file through night-config. A missing file
// is written with the defaults and comments; on load a value of the wrong type or out of range
// takes its default and list entries that the validator rejects are dropped, and the file is then
// rewritten; set and save change and write a value.
package net.neoforged.neoforge.common;

import com.electronwill.nightconfig.core.CommentedConfig;
import com.electronwill.nightconfig.core.file.CommentedFileConfig;
import com.electronwill.nightconfig.toml.TomlFormat;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;
import java.util.function.Predicate;

public final class ModConfigSpec {
    private final List<ConfigValue<?>> values = new ArrayList<>();
    private CommentedFileConfig file;

    /** Called by the host before it posts ModConfigEvent.Loading or Reloading. */
    public void load(Path path) {
        try {
            Files.createDirectories(path.toAbsolutePath().getParent());
        } catch (IOException exception) {
            throw new UncheckedIOException(exception);
        }
        boolean changed = !Files.exists(path);
        file = CommentedFileConfig.builder(path, TomlFormat.instance()).sync().preserveInsertionOrder().build();
        file.load();
        for (ConfigValue<?> value : values) changed |= value.load(file);
        if (changed) file.save();
    }

    public static final class Builder {
        private final ModConfigSpec spec = new ModConfigSpec();
        private String comment;

        public Builder comment(String comment) {
            this.comment = comment;
            return this;
        }

        public BooleanValue define(String path, boolean defaultValue) {
            return new BooleanValue(this, path, defaultValue);
        }

        public DoubleValue defineInRange(String path, double defaultValue, double min, double max) {
            return new DoubleValue(this, path, defaultValue, min, max);
        }

        public IntValue defineInRange(String path, int defaultValue, int min, int max) {
            return new IntValue(this, path, defaultValue, min, max);
        }

        @SuppressWarnings("unchecked")
        public <T> ConfigValue<List<? extends T>> defineListAllowEmpty(String path, List<? extends T> defaultValue,
                Predicate<Object> elementValidator) {
            return new ConfigValue<>(this, path, defaultValue,
                raw -> raw instanceof List<?> list ? (List<T>) list.stream().filter(elementValidator).toList() : null);
        }

        public ModConfigSpec build() {
            return spec;
        }
    }

    public static class ConfigValue<T> {
        private final ModConfigSpec spec;
        private final String path;
        private final String comment;
        private final T defaultValue;
        /** Gives the value read from the file, corrected, or null where the default must be used. */
        private final Function<Object, T> reader;
        private T value;

        ConfigValue(Builder builder, String path, T defaultValue, Function<Object, T> reader) {
            this.spec = builder.spec;
            this.path = path;
            this.comment = builder.comment;
            this.defaultValue = defaultValue;
            this.reader = reader;
            builder.comment = null;
            spec.values.add(this);
        }

        /** Returns true when the file must be rewritten. */
        private boolean load(CommentedConfig config) {
            Object raw = config.get(path);
            T read = raw == null ? null : reader.apply(raw);
            value = read == null ? defaultValue : read;
            config.set(path, value);
            if (comment != null) config.setComment(path, comment);
            return !value.equals(raw);
        }

        public T get() {
            return value;
        }

        public void set(T value) {
            this.value = value;
            spec.file.set(path, value);
        }

        public void save() {
            spec.file.save();
        }
    }

    public static final class BooleanValue extends ConfigValue<Boolean> {
        BooleanValue(Builder builder, String path, boolean defaultValue) {
            super(builder, path, defaultValue, raw -> raw instanceof Boolean read ? read : null);
        }
    }

    public static final class DoubleValue extends ConfigValue<Double> {
        DoubleValue(Builder builder, String path, double defaultValue, double min, double max) {
            super(builder, path, defaultValue,
                raw -> raw instanceof Number read && read.doubleValue() >= min && read.doubleValue() <= max ? read.doubleValue() : null);
        }
    }

    public static final class IntValue extends ConfigValue<Integer> {
        IntValue(Builder builder, String path, int defaultValue, int min, int max) {
            super(builder, path, defaultValue, raw -> raw instanceof Integer read && read >= min && read <= max ? read : null);
        }
    }
}
