/*
 * Stands in for an ePassport's contactless chip (the ICAO Doc 9303 LDS application), as a reader
 * reaches it through android.nfc.tech.IsoDep.transceive: it answers ISO 7816-4 SELECT and READ
 * BINARY from its files, with no access control (no BAC/PACE; EF.CardAccess is absent).
 */
package standin;

import android.graphics.Bitmap;

import net.sf.scuba.data.Gender;
import net.sf.scuba.smartcards.CommandAPDU;

import org.bouncycastle.x509.X509V3CertificateGenerator;
import org.jmrtd.PassportService;
import org.jmrtd.lds.COMFile;
import org.jmrtd.lds.DG1File;
import org.jmrtd.lds.DG2File;
import org.jmrtd.lds.FaceImageInfo;
import org.jmrtd.lds.FaceInfo;
import org.jmrtd.lds.LDSFile;
import org.jmrtd.lds.MRZInfo;
import org.jmrtd.lds.SODFile;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.math.BigInteger;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

import javax.security.auth.x500.X500Principal;

public class PassportChip {

    private static final byte[] LDS_AID = {(byte) 0xA0, 0, 0, 2, 0x47, 0x10, 1};

    /** File identifier -> contents. */
    private final Map<Short, byte[]> files;
    private boolean appletSelected;
    private byte[] selected;

    public PassportChip(Map<Short, byte[]> files) {
        this.files = files;
    }

    /**
     * A chip issued for this MRZ and face: EF.COM, DG1, DG2 (the face as JPEG) and EF.SOD with
     * their SHA-256 hashes, signed by a throwaway document signer, all encoded by jmrtd.
     */
    public static PassportChip issue(MRZInfo mrz, Bitmap face) throws Exception {
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        face.compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
        FaceImageInfo image = new FaceImageInfo(Gender.UNSPECIFIED, FaceImageInfo.EyeColor.UNSPECIFIED, 0,
                FaceImageInfo.HAIR_COLOR_UNSPECIFIED, FaceImageInfo.EXPRESSION_UNSPECIFIED, new int[3], new int[3],
                FaceImageInfo.FACE_IMAGE_TYPE_FULL_FRONTAL, FaceImageInfo.IMAGE_COLOR_SPACE_RGB24,
                FaceImageInfo.SOURCE_TYPE_STATIC_PHOTO_DIGITAL_CAM, 0, 0, new FaceImageInfo.FeaturePoint[0],
                face.getWidth(), face.getHeight(), new ByteArrayInputStream(jpeg.toByteArray()), jpeg.size(),
                FaceImageInfo.IMAGE_DATA_TYPE_JPEG);
        byte[] dg1 = new DG1File(mrz).getEncoded();
        byte[] dg2 = new DG2File(Collections.singletonList(new FaceInfo(Collections.singletonList(image)))).getEncoded();
        MessageDigest sha = MessageDigest.getInstance("SHA-256");
        Map<Integer, byte[]> hashes = new TreeMap<>();
        hashes.put(1, sha.digest(dg1));
        hashes.put(2, sha.digest(dg2));

        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(1024);
        KeyPair signer = generator.generateKeyPair();
        X509V3CertificateGenerator certificate = new X509V3CertificateGenerator();
        X500Principal name = new X500Principal("CN=Throwaway Document Signer");
        certificate.setSerialNumber(BigInteger.ONE);
        certificate.setIssuerDN(name);
        certificate.setSubjectDN(name);
        certificate.setNotBefore(new Date());
        certificate.setNotAfter(new Date(System.currentTimeMillis() + 86400000L));
        certificate.setPublicKey(signer.getPublic());
        certificate.setSignatureAlgorithm("SHA256withRSA");

        Map<Short, byte[]> files = new HashMap<>();
        files.put(PassportService.EF_COM, new COMFile("1.7", "4.0.0",
                new int[]{LDSFile.EF_DG1_TAG, LDSFile.EF_DG2_TAG}).getEncoded());
        files.put(PassportService.EF_SOD, new SODFile("SHA-256", "SHA256withRSA", hashes, signer.getPrivate(),
                certificate.generate(signer.getPrivate())).getEncoded());
        files.put(PassportService.EF_DG1, dg1);
        files.put(PassportService.EF_DG2, dg2);
        return new PassportChip(files);
    }

    /** Answers one command APDU: the response data followed by the status word. */
    public byte[] transceive(byte[] apdu) {
        CommandAPDU command = new CommandAPDU(apdu);
        int p1 = command.getP1();
        switch (command.getINS()) {
            case 0xA4: // SELECT: the LDS application by its AID, then its files by identifier
                byte[] id = command.getData();
                if (p1 == 4) {
                    appletSelected = Arrays.equals(id, LDS_AID);
                    return status(appletSelected ? 0x9000 : 0x6A82);
                }
                selected = appletSelected && id.length == 2 ? files.get((short) ((id[0] & 0xFF) << 8 | id[1] & 0xFF)) : null;
                return status(selected != null ? 0x9000 : 0x6A82);
            case 0xB0: // READ BINARY of the selected file, at the offset in P1-P2
                int offset = p1 << 8 | command.getP2();
                if (selected == null) return status(0x6986);
                if (offset > selected.length) return status(0x6B00);
                byte[] data = Arrays.copyOfRange(selected, offset, Math.min(selected.length, offset + command.getNe()));
                byte[] response = Arrays.copyOf(data, data.length + 2);
                response[data.length] = (byte) 0x90;
                return response;
            default:
                return status(0x6D00);
        }
    }

    private static byte[] status(int sw) {
        return new byte[]{(byte) (sw >> 8), (byte) sw};
    }
}
