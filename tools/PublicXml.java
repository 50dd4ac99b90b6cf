/*
 * Reads R.java into a map from "type/name" to number, then walks every res folder to learn which
 * resources exist: values files by tag and name, other folders by folder and file name, plus ids
 * first declared with @+id/ in XML files. Only resources that are both numbered and defined get a
 * public entry, and ids seen only as @+id/ get an item declaration first.
 */
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

/**
 * Build step before aapt: pins every resource that the res folders define to the number that the
 * app's R.java gives it, so that the ids compiled into the code find their resources.
 * Usage: java PublicXml.java R.java out/values/public.xml resDir...
 */
public class PublicXml {
	public static void main(String[] args) throws IOException {
		Map<String, Integer> numbers = new TreeMap<>();
		String type = null;
		// Each constant is filed under the last class header seen, so a class must come before its
		// first constant; only decimal values match, and attr and styleable constants are never
		// pinned.
		Matcher m = Pattern.compile("class (\\w+) \\{|public static final int (\\w+) = (\\d+);")
				.matcher(Files.readString(Paths.get(args[0])));
		while (m.find()) {
			if (m.group(1) != null) {
				type = m.group(1);
			} else if (!type.equals("attr") && !type.equals("styleable")) {
				numbers.put(type + "/" + m.group(2), Integer.parseInt(m.group(3)));
			}
		}
		Set<String> defined = new TreeSet<>();
		Set<String> newIds = new TreeSet<>();
		Pattern value = Pattern.compile("<(string|color|dimen|style|string-array|integer-array|array|bool|integer|item|plurals)\\b([^>]*)>");
		Pattern name = Pattern.compile("\\bname=\"([^\"]+)\"");
		Pattern itemType = Pattern.compile("\\btype=\"([^\"]+)\"");
		Pattern newId = Pattern.compile("@\\+id/(\\w+)");
		for (int i = 2; i < args.length; i++) {
			try (Stream<Path> files = Files.walk(Paths.get(args[i]))) {
				for (Path file : (Iterable<Path>) files.filter(Files::isRegularFile)::iterator) {
					// Drops the qualifiers, so "drawable-hdpi" counts as "drawable" and
					// "values-zh" as "values".
					String folder = file.getParent().getFileName().toString().split("-")[0];
					String text = new String(Files.readAllBytes(file), StandardCharsets.ISO_8859_1);
					if (folder.equals("values")) {
						Matcher v = value.matcher(text);
						while (v.find()) {
							Matcher n = name.matcher(v.group(2));
							Matcher t = itemType.matcher(v.group(2));
							// All array tags count as "array"; an item counts only with a type, so
							// <item type="id" name="x"> gives id/x and a style's untyped items are
							// dropped. Dots become underscores as in R, so style Theme.App is
							// style/Theme_App.
							String kind = v.group(1).endsWith("array") ? "array" : v.group(1);
							if (kind.equals("item")) {
								kind = t.find() ? t.group(1) : null;
							}
							if (kind != null && n.find()) {
								defined.add(kind + "/" + n.group(1).replace('.', '_'));
							}
						}
					} else {
						// Strips the extension, and ".9" too, so icon.9.png in drawable is
						// drawable/icon.
						defined.add(folder + "/" + file.getFileName().toString().replaceFirst("(\\.9)?\\.\\w+$", ""));
						if (file.toString().endsWith(".xml")) {
							Matcher n = newId.matcher(text);
							while (n.find()) {
								newIds.add("id/" + n.group(1));
							}
						}
					}
				}
			}
		}
		StringBuilder out = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<resources>\n");
		// Marking each declared id as defined lets the loop below pin it too.
		for (String id : newIds) {
			if (!defined.contains(id) && numbers.containsKey(id)) {
				out.append("    <item type=\"id\" name=\"").append(id.substring(3)).append("\"/>\n");
				defined.add(id);
			}
		}
		// TreeMap keeps the entries sorted by key; layout/main numbered 2130903040 is written as
		// id="0x7f030000".
		for (Map.Entry<String, Integer> pin : numbers.entrySet()) {
			if (defined.contains(pin.getKey())) {
				String[] parts = pin.getKey().split("/");
				out.append(String.format("    <public type=\"%s\" name=\"%s\" id=\"0x%08x\"/>\n", parts[0], parts[1], pin.getValue()));
			}
		}
		Path target = Paths.get(args[1]);
		Files.createDirectories(target.getParent());
		Files.writeString(target, out.append("</resources>\n"));
	}
}
