package example;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.List;

import nodes.Management;
import nodes.WEPSManagement;

import org.apache.commons.io.FileUtils;
import org.codehaus.jettison.json.JSONObject;

import translators.Translator;

import utils.Urls;

import writers.ROTWriter;

/**
 * Translates a rotation JSON file into a WEPS management file and prints its fuel use, or a WEPS
 * management file (.man) into a rotation JSON file. The LMOD services are looked up under the
 * lmod.url setting, http://localhost:8085 by default.
 *
 * Arguments: the input file (rotation JSON or .man) and the output file.
 */
public class TranslateExample {

    public static void main(String[] args) throws Exception {
        String lmod = System.getProperty("lmod.url", "http://localhost:8085");
        Urls urls = new Urls();
        urls.setOperations(lmod + "/operations");
        urls.setCrops(lmod + "/crops");
        urls.setResidue(lmod + "/residues");
        Translator translator = new Translator(urls);

        if (args[0].endsWith(".man")) {
            Management man = translator.loadWEPSManagement(new File(args[0]));
            new ROTWriter().writeROTfile(man, args[1]);
            System.out.println("Wrote " + args[1]);
            System.out.println(translator.translateToLMOD(args[0]).toString(4));
        } else {
            JSONObject rot = new JSONObject(FileUtils.readFileToString(new File(args[0]), StandardCharsets.UTF_8));
            WEPSManagement man = translator.translateToWEPS(rot, args[1]);
            System.out.println("Wrote " + args[1]);
            List<Double> fuel = man.calculateFuelUsage();
            for (int i = 0; i < fuel.size(); i++) {
                System.out.printf("Fuel use of crop interval %d: %.4f%n", i + 1, fuel.get(i));
            }
            System.out.printf("Fuel use in total: %.4f%n", man.calculateTotalFuelUsage());
        }
    }
}
